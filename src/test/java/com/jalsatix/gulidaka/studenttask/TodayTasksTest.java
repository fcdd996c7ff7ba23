package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.homepage.TodayAchievementActivity;
import com.jalsatix.gulidaka.system.student.me.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.Duration;

import grain.Grain;
import grain.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TodayTasksTest extends StudentTaskBase {

    static void pull(View home) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(home).getParent();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    static void search(Activity main, String key) {
        ((EditText) view(main, R.id.et_search_teacher)).setText(key);
        main.findViewById(R.id.iv_search).performClick();
    }

    @Test
    public void todaysTasks() throws Exception {
        seed("周老师");
        Activity main = startAs("2", student);
        View home = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(home).size() == 2);
        assertEquals("[背单词, 练钢琴]", texts(home, R.id.tv_task_title));
        assertEquals("[周老师, 周老师]", texts(home, R.id.tv_teacher_name));
        assertEquals("[未完成, 未完成]", texts(home, R.id.tv_finish));
        ImageView level = rows(home).get(0).findViewById(R.id.iv_complexity);
        assertEquals(R.mipmap.hard, shadowOf(level.getDrawable()).getCreatedFromResId());
        until("logo", () -> ((ImageView) rows(home).get(1).findViewById(R.id.receiver_head)).getDrawable() != null);

        Grain.result(piano, student, 85, 7, null);
        pull(home);
        until("refreshed", () -> texts(home, R.id.tv_finish).equals("[未完成, 已完成：1 时 25分]"));

        search(main, "周老师");
        until("found", () -> rows(home).size() == 2);
        search(main, "吴老师");
        until("no match", () -> shows(home.getRootView(), "没有搜索到相关任务哦!"));
        assertEquals(0, rows(home).size());
        search(main, "");
        untilToast("对不起搜索输入不能为空！");
        until("restored", () -> rows(home).size() == 2);

        rows(home).get(1).findViewById(R.id.receiver_head).performClick();
        assertEquals(TaskDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows(home).get(1).findViewById(R.id.rl_task_content).performClick();
        assertEquals(piano, shadowOf(main).getNextStartedActivity().getStringExtra("task_id"));
        rows(home).get(0).findViewById(R.id.rl_today_completion).performClick();
        assertEquals(TodayAchievementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchBoxRules() throws Exception {
        seed("周老师");
        String other = Grain.user("1", Grain.phone(), "吴老师");
        Grain.link(other, student);
        Grain.task(other, "跑步", "1", in(3), student);
        Activity main = startAs("2", student);
        View home = main.findViewById(R.id.rv_task);
        until("three rows", () -> rows(home).size() == 3);
        search(main, "周老师");
        until("found", () -> rows(home).size() == 2);
        EditText box = view(main, R.id.et_search_teacher);
        box.getText().delete(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[周老师, 周老师]", texts(home, R.id.tv_teacher_name));
        box.getText().clear();
        until("restored when empty", () -> rows(home).size() == 3);

        search(main, "郑老师");
        until("no match", () -> shows(home.getRootView(), "没有搜索到相关任务哦!"));
        search(main, "  ");
        untilToast("对不起搜索输入不能为空！");
        until("blank restores", () -> rows(home).size() == 3 && !shows(home.getRootView(), "没有搜索到相关任务哦!"));
    }

    @Test
    public void anEmptyReloadForgetsTheOldTasks() throws Exception {
        seed("周老师");
        Activity main = startAs("2", student);
        View home = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(home).size() == 2);
        Store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(30));
        try {
            pull(home);
            until("no tasks", () -> shows(home.getRootView(), "暂无任务\n你没有要完成的任务!"));
        } finally {
            Store.clock = Clock.systemDefaultZone();
        }
        EditText box = view(main, R.id.et_search_teacher);
        box.setText("周");
        box.getText().clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(home).size());
    }
}
