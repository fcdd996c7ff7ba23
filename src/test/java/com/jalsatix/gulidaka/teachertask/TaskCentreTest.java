package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskCentreTest extends TaskTestBase {

    /** From the app's start: the "me" tab's task centre, with its tasks loaded. */
    static Activity centre(String teacher) {
        Activity main = startAs("1", teacher);
        click(main, R.id.rl_me);
        idle();
        click(main, R.id.rl_task_center);
        Activity centre = next(main);
        until("loaded", () -> !view(centre, R.id.avi).isShown());
        return centre;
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
        postpone(Grain.task(u[0], "明天的", "1", day(5), u[1]), "明天的", u[1]);
        Grain.task(u[0], "练钢琴", "1", day(5), u[1], u[2]);
        Activity centre = centre(u[0]);
        View list = centre.findViewById(R.id.rv_task);
        assertEquals("[练钢琴, 明天的, 旧任务][正在进行, 未开始, 已结束][总人数:2, 总人数:1, 总人数:1]",
                rows(list, R.id.tv_task_title) + rows(list, R.id.tv_status) + rows(list, R.id.tv_total_num));

        EditText box = view(centre, R.id.et_search_task);
        search(box, "旧");
        until("a match", () -> rows(list, R.id.tv_task_title).equals("[旧任务]"));
        search(box, "游泳");
        until("no match", () -> shows(centre.findViewById(R.id.tv_task_not_found), "没有搜索到相关任务哦!"));
        search(box, " ");
        untilToast("对不起搜索输入不能为空！");
        assertEquals("[练钢琴, 明天的, 旧任务]", rows(list, R.id.tv_task_title));
        assertFalse(centre.findViewById(R.id.tv_task_not_found).isShown());

        rowViews(list).get(2).performClick();
        Activity done = next(centre);
        assertEquals("学生完成情况", text(done, R.id.tv_title));
        View students = done.findViewById(R.id.rv_today_completion);
        until("the student", () -> rows(students, R.id.tv_student_name).equals("[安娜]"));
        assertEquals("[1h 45m][]", rows(students, R.id.tv_sum_time) + rows(students, R.id.tv_today_time));
    }

    @Test
    public void noTasks() throws Exception {
        Activity centre = centre(teacherWith("安娜")[0]);
        assertTrue(shows(centre.findViewById(R.id.tv_task_not_found), "暂无任务\n您可以长按分组给学生发布任务"));
    }

    /** Only an emptied box brings the full list back, not deleting a key's first character (S11). */
    @Test
    public void searchBoxEmptied() throws Exception {
        String[] u = teacherWith("安娜");
        Grain.task(u[0], "练钢琴", "1", day(5), u[1]);
        Grain.task(u[0], "跑步", "1", day(5), u[1]);
        Activity centre = centre(u[0]);
        View list = centre.findViewById(R.id.rv_task);
        EditText box = view(centre, R.id.et_search_task);
        search(box, "钢琴");
        until("a match", () -> rows(list, R.id.tv_task_title).equals("[练钢琴]"));
        box.getText().delete(0, 1);
        assertEquals("[练钢琴]", rows(list, R.id.tv_task_title));
        box.getText().clear();
        assertEquals("[跑步, 练钢琴]", rows(list, R.id.tv_task_title));
    }
}
