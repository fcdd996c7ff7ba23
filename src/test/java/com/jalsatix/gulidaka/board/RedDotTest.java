package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.RedPointEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

public class RedDotTest extends BoardBase {

    /** The answers of the new-result checks, as posted to the tab host. */
    public static class Checks {
        final List<String> answers = new ArrayList<>();

        public void onEventMainThread(RedPointEvent event) {
            answers.add(event.getMsg());
        }
    }

    private final Checks checks = new Checks();

    @Before
    public void listen() {
        EventBus.getDefault().register(checks);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(checks);
    }

    /** Goes to the home tab and back to the task pad; after the check's answer the dot is shown or not. */
    void comeBack(Activity main, int dot) {
        int asked = checks.answers.size();
        main.findViewById(R.id.rl_homepage).performClick();
        main.findViewById(R.id.rl_task_pad).performClick();
        until("new-result check", () -> checks.answers.size() > asked);
        assertEquals(dot, main.findViewById(R.id.iv_red_point).getVisibility());
    }

    @Test
    public void newResultLightsTheTeachersDotUntilRefresh() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, ming, 30, 7, "第一天");
        publish(DAY.plusDays(2), task, hong, 40, 8, "第二天");
        Activity main = start("1", teacher);
        RecyclerView list = pad(main, 2);
        comeBack(main, View.GONE);

        publish(DAY.plusDays(3), task, ming, 20, 6, "第三天");
        comeBack(main, View.VISIBLE);
        assertEquals("第二天", text(row(list, 1), R.id.tv_task_content));
        int asked = checks.answers.size();
        pull(main);
        until("new-result check", () -> checks.answers.size() > asked);
        assertEquals(View.GONE, main.findViewById(R.id.iv_red_point).getVisibility());
        assertEquals("第三天", text(row(list, 1), R.id.tv_task_content));
    }

    @Test
    public void studentsDotIgnoresTheirOwnResults() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, hong, 40, 8, "小红第一天");
        Activity main = start("2", ming);
        pad(main, 1);
        comeBack(main, View.GONE);
        publish(DAY.plusDays(2), task, ming, 30, 7, "小明第二天");
        comeBack(main, View.GONE);
        publish(DAY.plusDays(3), task, hong, 40, 8, "小红第三天");
        comeBack(main, View.VISIBLE);
    }
}
