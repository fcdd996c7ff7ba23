package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CompletionTest extends TaskTestBase {

    @Test
    public void todaysCompletionSortedFourWays() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        String[] task = new String[1];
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
        until("the task", () -> rows(home, R.id.tv_task_title).equals("[练钢琴]"));
        rowViews(home).get(0).findViewById(R.id.rl_task_content).performClick();
        Activity done = next(main);
        assertEquals("今日完成情况", text(done, R.id.tv_title));
        View list = done.findViewById(R.id.rv_today_completion);
        until("the students", () -> rows(list, R.id.tv_student_name).equals("[安娜, 白雪, 陈晨]"));
        assertEquals("[难, 未评级, 未评级][10m, 30m, 20m][4.0, 3.0, 2.0][1h 50m, 30m, 31m]", rows(list, R.id.tv_task_complexity)
                + rows(list, R.id.tv_today_time) + rows(list, R.id.tv_self_score) + rows(list, R.id.tv_sum_time));

        int[] by = {R.id.tv_sort_today_time, R.id.tv_sort_total_day, R.id.tv_sort_total_time, R.id.tv_sort_rank};
        String[] order = {"[白雪, 陈晨, 安娜]", "[陈晨, 安娜, 白雪]", "[安娜, 陈晨, 白雪]", "[安娜, 白雪, 陈晨]"};
        for (int i = 0; i < by.length; i++) {
            click(done, R.id.tv_sort);
            popup().findViewById(by[i]).performClick();
            assertEquals(order[i], rows(list, R.id.tv_student_name));
        }

        rowViews(list).get(1).performClick();
        Intent calendar = shadowOf(done).getNextStartedActivity();
        assertEquals(CalendarTaskAchievementActivity.class.getName() + task[0] + u[2], calendar.getComponent().getClassName()
                + calendar.getStringExtra("task_id") + calendar.getStringExtra("student_id"));
    }
}
