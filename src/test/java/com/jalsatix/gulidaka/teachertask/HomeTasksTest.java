package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.teacher.homepage.TaskDetailsActivity;
import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import com.jalsatix.gulidaka.system.event.RefreshTeacherHomePageEvent;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HomeTasksTest extends TaskTestBase {

    @Test
    public void todaysTasks() throws Exception {
        String[] u = teacherWith("张三", "李四");
        String piano = Grain.task(u[0], "练钢琴", "1", day(7), u[1], u[2]);
        Grain.task(u[0], "跑步", "2", day(7), u[1]);
        Grain.call("editTask", "task_id", Grain.task(u[0], "明天的", "2", day(7), u[1]), "task_logo", "pic/task/default/book.jpg",
                "task_name", "明天的", "difficulty_level", "2", "start_date", day(1), "end_date", day(7), "task_info", "x", "s_ids", u[1] + ";");
        Grain.result(piano, u[1], 30, 8, null);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(list, R.id.tv_task_title).size() == 2);
        assertEquals("[跑步, 练钢琴]", rows(list, R.id.tv_task_title).toString());
        assertEquals("[总人数:1, 总人数:2]", rows(list, R.id.tv_sum).toString());
        assertEquals("[已完成:0, 已完成:1]", rows(list, R.id.tv_have_finish).toString());
        assertEquals("[未完成:1, 未完成:1]", rows(list, R.id.tv_not_finish).toString());
        ImageView level = rowViews(list).get(1).findViewById(R.id.iv_complexity);
        assertEquals(R.mipmap.easy, shadowOf(level.getDrawable()).getCreatedFromResId());
        String all = Grain.call("checkGrp", "t_id", u[0]).getJSONArray("grpInfo").getJSONObject(0).getString("g_id");
        until("all-students group id", () -> all.equals(PreferenceUtil.getString(main, "all_student_group_id")));

        // pull to refresh
        Grain.task(u[0], "读书", "1", day(3), u[2]);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) ((android.view.ViewGroup) list).getChildAt(0);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        until("three rows", () -> rows(list, R.id.tv_task_title).size() == 3);
        assertEquals("读书", rows(list, R.id.tv_task_title).get(0));

        // search: a match, no match, empty input
        EditText box = view(main, R.id.et_search_teacher);
        search(box, "钢琴");
        until("one match", () -> rows(list, R.id.tv_task_title).toString().equals("[练钢琴]"));
        search(box, "游泳");
        until("no match", () -> shows(main.findViewById(R.id.tv_no_task), "没有搜索到相关任务哦!"));
        assertEquals(0, rows(list, R.id.tv_task_title).size());
        box.setText("");
        click(main, R.id.iv_search);
        untilToast("对不起搜索输入不能为空！");
        assertEquals(3, rows(list, R.id.tv_task_title).size());
        assertFalse(main.findViewById(R.id.tv_no_task).isShown());

        // rows open the details and today's completion
        View row = rowViews(list).get(2);
        row.findViewById(R.id.receiver_head).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(piano, details.getStringExtra("task_id"));
        row.findViewById(R.id.rl_today_completion).performClick();
        Intent completion = shadowOf(main).getNextStartedActivity();
        assertEquals(TodayCompletionActivity.class.getName(), completion.getComponent().getClassName());
        assertEquals(piano, completion.getStringExtra("task_id"));
        assertEquals(1, completion.getIntExtra("type", -1));
    }

    /** Only an emptied box restores the full list; deleting the first character of a key does not (S11). */
    @Test
    public void searchBoxEmptied() throws Exception {
        String[] u = teacherWith("张三");
        Grain.task(u[0], "练钢琴", "1", day(7), u[1]);
        Grain.task(u[0], "跑步", "2", day(7), u[1]);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(list, R.id.tv_task_title).size() == 2);
        EditText box = view(main, R.id.et_search_teacher);
        search(box, "钢琴");
        until("one match", () -> rows(list, R.id.tv_task_title).size() == 1);
        box.getText().delete(0, 1);
        assertEquals("[练钢琴]", rows(list, R.id.tv_task_title).toString());
        box.getText().clear();
        assertEquals(2, rows(list, R.id.tv_task_title).size());
    }

    /** A reload that finds no running task forgets the earlier ones, so an empty search brings none back (S12). */
    @Test
    public void emptyReloadForgetsOldTasks() throws Exception {
        String[] u = teacherWith("张三");
        String id = Grain.task(u[0], "练钢琴", "1", day(7), u[1]);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        until("a row", () -> rows(list, R.id.tv_task_title).size() == 1);
        Grain.call("editTask", "task_id", id, "task_logo", "pic/task/default/book.jpg", "task_name", "练钢琴",
                "difficulty_level", "1", "start_date", day(1), "end_date", day(7), "task_info", "x", "s_ids", u[1] + ";");
        EventBus.getDefault().post(new RefreshTeacherHomePageEvent());
        until("no task", () -> shows(main.findViewById(R.id.tv_no_task), "暂无任务\n您可以长按分组给学生发布任务"));
        click(main, R.id.iv_search);
        untilToast("对不起搜索输入不能为空！");
        assertEquals(0, rows(list, R.id.tv_task_title).size());
    }
}
