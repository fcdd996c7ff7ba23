package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import grain.Grain;

import static com.jalsatix.gulidaka.teachertask.CompletionTest.onDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TaskCentreTest extends TaskTestBase {

    static Activity openCentre(String teacher) {
        Activity main = startAs("1", teacher);
        click(main, R.id.rl_me);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.rl_task_center);
        return next(main);
    }

    @Test
    public void taskCentre() throws Exception {
        String[] u = teacherWith("安娜", "白雪");
        String[] old = new String[1];
        onDay(-5, () -> {
            old[0] = Grain.task(u[0], "旧任务", "2", day(3), u[1]);
            Grain.result(old[0], u[1], 45, 6, null);
        });
        onDay(-1, () -> Grain.result(old[0], u[1], 60, 6, null));
        String later = Grain.task(u[0], "明天的", "1", day(5), u[1]);
        Grain.call("editTask", "task_id", later, "task_logo", "pic/task/default/book.jpg", "task_name", "明天的",
                "difficulty_level", "1", "start_date", day(1), "end_date", day(5), "task_info", "x", "s_ids", u[1] + ";");
        Grain.task(u[0], "练钢琴", "1", day(5), u[1], u[2]);
        Activity centre = openCentre(u[0]);
        View list = centre.findViewById(R.id.rv_task);
        until("three tasks", () -> rows(list, R.id.tv_task_title).size() == 3);
        assertEquals("[练钢琴, 明天的, 旧任务]", rows(list, R.id.tv_task_title).toString());
        assertEquals("[正在进行, 未开始, 已结束]", rows(list, R.id.tv_status).toString());
        assertEquals("[总人数:2, 总人数:1, 总人数:1]", rows(list, R.id.tv_total_num).toString());

        EditText box = view(centre, R.id.et_search_task);
        search(box, "旧");
        until("one match", () -> rows(list, R.id.tv_task_title).toString().equals("[旧任务]"));
        search(box, "游泳");
        until("no match", () -> shows(centre.findViewById(R.id.tv_task_not_found), "没有搜索到相关任务哦!"));
        search(box, " ");
        untilToast("对不起搜索输入不能为空！");
        assertEquals(3, rows(list, R.id.tv_task_title).size());
        assertFalse(centre.findViewById(R.id.tv_task_not_found).isShown());

        rowViews(list).get(2).performClick();
        Activity done = next(centre);
        assertEquals("学生完成情况", text(done, R.id.tv_title));
        View students = done.findViewById(R.id.rv_today_completion);
        until("the student", () -> rows(students, R.id.tv_student_name).size() == 1);
        assertEquals("[1h 45m]", rows(students, R.id.tv_sum_time).toString());
        assertEquals("[]", rows(students, R.id.tv_today_time).toString());
    }

    /** Only an emptied box restores the full list; deleting the first character of a key does not (S11). */
    @Test
    public void searchBoxEmptied() throws Exception {
        String[] u = teacherWith("安娜");
        Grain.task(u[0], "练钢琴", "1", day(5), u[1]);
        Grain.task(u[0], "跑步", "1", day(5), u[1]);
        Activity centre = openCentre(u[0]);
        View list = centre.findViewById(R.id.rv_task);
        until("two tasks", () -> rows(list, R.id.tv_task_title).size() == 2);
        EditText box = view(centre, R.id.et_search_task);
        search(box, "钢琴");
        until("one match", () -> rows(list, R.id.tv_task_title).size() == 1);
        box.getText().delete(0, 1);
        assertEquals("[练钢琴]", rows(list, R.id.tv_task_title).toString());
        box.getText().clear();
        assertEquals(2, rows(list, R.id.tv_task_title).size());
    }
}
