/*
 * Robolectric tests of the teacher's side of the app. Each test seeds users, tasks and practice
 * results through Grain calls on the test server, often shifting the clock with onDay. It then
 * starts the app as a teacher and compares the rows of the home task list, the completion screen
 * and the task centre with expected strings. The tests also cover search, including its
 * empty-input toast, and check which activity each click starts and with which extras.
 */
package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.RefreshTeacherHomePageEvent;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Today's tasks on the home tab, today's completion, and the task centre. */
public class TeacherTasksTest extends TaskTestBase {

    /**
     * Flattens the next intent started from the activity into "ShortName|task_id|student_id|type".
     * The regex drops everything up to the last dot, so ".teachertask.TaskDetailsActivity" gives
     * "TaskDetailsActivity". A missing string extra prints as "null" and a missing type as -1.
     */
    static String started(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + "|" + i.getStringExtra("task_id") + "|"
                + i.getStringExtra("student_id") + "|" + i.getIntExtra("type", -1);
    }

    /**
     * Opens the Me tab, then the task centre. It returns only once the spinner R.id.avi is no
     * longer shown, so the list has been filled before the caller reads it.
     */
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
    public void todaysTasks() throws Exception {
        String[] u = teacherWith("张三", "李四");
        String piano = Grain.task(u[0], "练钢琴", "1", day(7), u[1], u[2]);
        Grain.task(u[0], "跑步", "2", day(7), u[1]);
        // This task starts tomorrow, so it must stay off today's list below.
        onDay(1, () -> Grain.task(u[0], "明天的", "2", day(7), u[1]));
        Grain.result(piano, u[1], 30, 8, null);
        Activity main = startAs("1", u[0]);
        View list = main.findViewById(R.id.rv_task);
        untilRows(list, TITLE, "[跑步, 练钢琴]");
        assertEquals("[总人数:1, 总人数:2][已完成:0, 已完成:1][未完成:1, 未完成:1]", rows(list, R.id.tv_sum)
                + rows(list, R.id.tv_have_finish) + rows(list, R.id.tv_not_finish));
        String all = Grain.call("checkGrp", "t_id", u[0]).getJSONArray("grpInfo").getJSONObject(0).getString("g_id");
        until("all-students group id kept", () -> all.equals(PreferenceUtil.getString(main, "all_student_group_id")));

        Grain.task(u[0], "读书", "1", day(3), u[2]);
        // Pull-to-refresh is reached through SwipeRefreshLayout's private listener. The list's
        // first child is taken to be that layout, and calling onRefresh directly triggers a pull
        // without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(((ViewGroup) list).getChildAt(0))).onRefresh();
        EventBus.getDefault().post(new RefreshTeacherHomePageEvent()); // its answer replaces the pull's rows
        untilAnswered();
        untilRows(list, TITLE, "[读书, 跑步, 练钢琴]");

        EditText box = view(main, R.id.et_search_teacher);
        search(box, "钢琴");
        untilRows(list, TITLE, "[练钢琴]");
        // Editing the box without searching again must leave the filtered rows as they were.
        box.getText().delete(0, 1);
        assertEquals("[练钢琴]", rows(list, TITLE));
        search(box, "游泳");
        until("no match", () -> shows(main.findViewById(R.id.tv_no_task), "没有搜索到相关任务哦!"));
        assertEquals("[]", rows(list, TITLE));
        // An empty search shows the toast and brings back the full list.
        box.setText("");
        click(main, R.id.iv_search);
        untilToast("对不起搜索输入不能为空！");
        assertEquals("[读书, 跑步, 练钢琴]", rows(list, TITLE));

        // Row 2 of [读书, 跑步, 练钢琴] is 练钢琴. Its two click areas start different screens, and only the
        // completion area passes type 1.
        View row = row(list, 2);
        row.findViewById(R.id.receiver_head).performClick();
        assertEquals("TaskDetailsActivity|" + piano + "|null|-1", started(main));
        row.findViewById(R.id.rl_today_completion).performClick();
        assertEquals("TodayCompletionActivity|" + piano + "|null|1", started(main));

        onDay(30, () -> { // all ended: a reload finds none and forgets them for the search
            EventBus.getDefault().post(new RefreshTeacherHomePageEvent());
            until("no task", () -> shows(main.findViewById(R.id.tv_no_task), "暂无任务\n您可以长按分组给学生发布任务"));
        });
        click(main, R.id.iv_search);
        untilToast("对不起搜索输入不能为空！");
        assertEquals("[]", rows(list, TITLE));
    }

    @Test
    public void todaysCompletionSortedFourWays() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        String[] task = new String[1];
        // The results are spread over three days so that totals and day counts differ from today's
        // values. 安娜 has 100+10=110 minutes (1h 50m) over 2 days. 白雪 has 30 minutes over 1 day. 陈晨
        // has 5+6+20=31 minutes over 3 days.
        onDay(-2, () -> {
            task[0] = Grain.task(u[0], "练钢琴", "1", day(9), u[1], u[2], u[3]);
            Grain.result(task[0], u[3], 5, 2, null);
        });
        onDay(-1, () -> {
            Grain.result(task[0], u[1], 100, 10, null);
            Grain.result(task[0], u[3], 6, 2, null);
        });
        Grain.result(task[0], u[1], 10, 8, "第一");
        Grain.result(task[0], u[2], 30, 6, "第二");
        Grain.result(task[0], u[3], 20, 4, null);
        Grain.call("editTaskLevel", "task_id", task[0], "s_id", u[1], "level", "2");
        Activity main = startAs("1", u[0]);
        View home = main.findViewById(R.id.rv_task);
        untilRows(home, TITLE, "[练钢琴]");
        row(home, 0).findViewById(R.id.rl_task_content).performClick();
        Activity done = next(main);
        assertEquals("今日完成情况", text(done, R.id.tv_title));
        View list = done.findViewById(R.id.rv_today_completion);
        untilRows(list, R.id.tv_student_name, "[安娜, 白雪, 陈晨]");
        // The shown self score is half the saved score (8→4.0, 6→3.0, 4→2.0). Only 安娜's level was
        // set, to "2", which shows as 难.
        assertEquals("[难, 未评级, 未评级][10m, 30m, 20m][4.0, 3.0, 2.0][1h 50m, 30m, 31m]", rows(list, R.id.tv_task_complexity)
                + rows(list, R.id.tv_today_time) + rows(list, R.id.tv_self_score) + rows(list, R.id.tv_sum_time));

        int[] by = {R.id.tv_sort_today_time, R.id.tv_sort_total_day, R.id.tv_sort_total_time, R.id.tv_sort_rank};
        String[] order = {"[白雪, 陈晨, 安娜]", "[陈晨, 安娜, 白雪]", "[安娜, 陈晨, 白雪]", "[安娜, 白雪, 陈晨]"};
        // Each order is descending. Today's time: 30, 20, 10. Days: 3, 2, 1. Total minutes: 110,
        // 31, 30. The last sort, rank, gives back the starting order.
        for (int i = 0; i < by.length; i++) {
            click(done, R.id.tv_sort);
            popup().findViewById(by[i]).performClick();
            assertEquals(order[i], rows(list, R.id.tv_student_name));
        }
        // After the rank sort, row 1 is 白雪, so her id u[2] must be the student_id extra.
        row(list, 1).performClick();
        assertEquals("CalendarTaskAchievementActivity|" + task[0] + "|" + u[2] + "|-1", started(done));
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
        onDay(1, () -> Grain.task(u[0], "明天的", "1", day(5), u[1]));
        Grain.task(u[0], "练钢琴", "1", day(5), u[1], u[2]);
        Activity centre = centre(u[0]);
        View list = centre.findViewById(R.id.rv_task);
        // The rows are ordered running, not started, ended, and each shows its own number of
        // receivers.
        assertEquals("[练钢琴, 明天的, 旧任务][正在进行, 未开始, 已结束][总人数:2, 总人数:1, 总人数:1]",
                rows(list, TITLE) + rows(list, R.id.tv_status) + rows(list, R.id.tv_total_num));

        EditText box = view(centre, R.id.et_search_task);
        search(box, "旧任务");
        untilRows(list, TITLE, "[旧任务]");
        box.getText().delete(0, 1);
        assertEquals("[旧任务]", rows(list, TITLE));
        search(box, "游泳");
        until("no match", () -> shows(centre.findViewById(R.id.tv_task_not_found), "没有搜索到相关任务哦!"));
        // Input of a single space counts as empty.
        search(box, " ");
        untilToast("对不起搜索输入不能为空！");
        assertEquals("[练钢琴, 明天的, 旧任务]", rows(list, TITLE));

        row(list, 2).performClick();
        Activity done = next(centre);
        assertEquals("学生完成情况", text(done, R.id.tv_title));
        View students = done.findViewById(R.id.rv_today_completion);
        untilRows(students, R.id.tv_student_name, "[安娜]");
        // No result was saved today, so today's time is blank while the total still adds up.
        assertEquals("[1h 45m][]", rows(students, R.id.tv_sum_time) + rows(students, R.id.tv_today_time));
    }

    @Test
    public void noTasksInCentre() throws Exception {
        // A teacher with a student but no task sees the empty-list hint instead of rows.
        assertEquals("暂无任务\n您可以长按分组给学生发布任务", text(centre(teacherWith("安娜")[0]), R.id.tv_task_not_found));
    }
}
