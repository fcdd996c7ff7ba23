package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.RefreshTeacherHomePageEvent;
import com.jalsatix.gulidaka.system.teacher.homepage.TaskDetailsActivity;
import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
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
        postpone(Grain.task(u[0], "明天的", "2", day(7), u[1]), "明天的", u[1]);
        Grain.result(piano, u[1], 30, 8, null);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        until("running tasks", () -> rows(list, R.id.tv_task_title).equals("[跑步, 练钢琴]"));
        assertEquals("[总人数:1, 总人数:2][已完成:0, 已完成:1][未完成:1, 未完成:1]", rows(list, R.id.tv_sum)
                + rows(list, R.id.tv_have_finish) + rows(list, R.id.tv_not_finish));
        ImageView level = rowViews(list).get(1).findViewById(R.id.iv_complexity);
        assertEquals(R.mipmap.easy, shadowOf(level.getDrawable()).getCreatedFromResId());
        String all = Grain.call("checkGrp", "t_id", u[0]).getJSONArray("grpInfo").getJSONObject(0).getString("g_id");
        until("all-students group id kept", () -> all.equals(PreferenceUtil.getString(main, "all_student_group_id")));

        Grain.task(u[0], "读书", "1", day(3), u[2]);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(((ViewGroup) list).getChildAt(0))).onRefresh();
        until("pulled", () -> rows(list, R.id.tv_task_title).equals("[读书, 跑步, 练钢琴]"));

        EditText box = view(main, R.id.et_search_teacher);
        search(box, "钢琴");
        until("a match", () -> rows(list, R.id.tv_task_title).equals("[练钢琴]"));
        search(box, "游泳");
        until("no match", () -> shows(main.findViewById(R.id.tv_no_task), "没有搜索到相关任务哦!"));
        assertEquals("[]", rows(list, R.id.tv_task_title));
        box.setText("");
        click(main, R.id.iv_search);
        untilToast("对不起搜索输入不能为空！");
        assertEquals("[读书, 跑步, 练钢琴]", rows(list, R.id.tv_task_title));
        assertFalse(main.findViewById(R.id.tv_no_task).isShown());

        View row = rowViews(list).get(2);
        row.findViewById(R.id.receiver_head).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName() + piano, details.getComponent().getClassName() + details.getStringExtra("task_id"));
        row.findViewById(R.id.rl_today_completion).performClick();
        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals(TodayCompletionActivity.class.getName() + piano + 1,
                done.getComponent().getClassName() + done.getStringExtra("task_id") + done.getIntExtra("type", -1));
    }

    /** Only an emptied box brings the full list back, not deleting a key's first character (S11). */
    @Test
    public void searchBoxEmptied() throws Exception {
        String[] u = teacherWith("张三");
        Grain.task(u[0], "练钢琴", "1", day(7), u[1]);
        Grain.task(u[0], "跑步", "2", day(7), u[1]);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(list, R.id.tv_task_title).equals("[跑步, 练钢琴]"));
        EditText box = view(main, R.id.et_search_teacher);
        search(box, "钢琴");
        until("a match", () -> rows(list, R.id.tv_task_title).equals("[练钢琴]"));
        box.getText().delete(0, 1);
        assertEquals("[练钢琴]", rows(list, R.id.tv_task_title));
        box.getText().clear();
        assertEquals("[跑步, 练钢琴]", rows(list, R.id.tv_task_title));
    }

    /** A reload without running tasks forgets the earlier ones, so an empty search brings none back (S12). */
    @Test
    public void emptyReloadForgetsOldTasks() throws Exception {
        String[] u = teacherWith("张三");
        String id = Grain.task(u[0], "练钢琴", "1", day(7), u[1]);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        until("a row", () -> rows(list, R.id.tv_task_title).equals("[练钢琴]"));
        postpone(id, "练钢琴", u[1]);
        EventBus.getDefault().post(new RefreshTeacherHomePageEvent());
        until("no task", () -> shows(main.findViewById(R.id.tv_no_task), "暂无任务\n您可以长按分组给学生发布任务"));
        click(main, R.id.iv_search);
        untilToast("对不起搜索输入不能为空！");
        assertEquals("[]", rows(list, R.id.tv_task_title));
    }
}
