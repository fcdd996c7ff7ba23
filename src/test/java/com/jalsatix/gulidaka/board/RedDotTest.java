/*
 * Checks the red dot on the task-pad tab that a new-result check lights. The test subscribes
 * itself to the event bus to learn when a check has answered, then reads the dot's visibility.
 * Leaving the pad and coming back triggers a check, and a pull reloads the board.
 */
package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.RedPointEvent;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

public class RedDotTest extends BoardBase {
    private int answers;

    /** Counts the answers of the new-result checks, as they reach the tab host. */
    public void onEventMainThread(RedPointEvent event) {
        // greenrobot EventBus finds this handler by its onEventMainThread name and calls it on the
        // main thread.
        answers++;
    }

    interface Action {
        void run() throws Exception;
    }

    /** Does the action, then checks the dot once the new-result check has answered. */
    void dotAfter(Action action, Activity main, int dot) throws Exception {
        answers = 0;
        // Registered only around the action so events from other steps are not counted, and
        // unregistered in finally so a failed wait leaves no subscriber behind.
        EventBus.getDefault().register(this);
        try {
            action.run();
            until("new-result check", () -> answers > 0);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Read only after the check has answered, so the dot reflects that answer.
        assertEquals(dot, main.findViewById(R.id.iv_red_point).getVisibility());
    }

    /** Goes to the home tab and back to the task pad. */
    static void comeBack(Activity main) {
        // Leaving for the home tab and returning to the pad triggers a new check.
        main.findViewById(R.id.rl_homepage).performClick();
        main.findViewById(R.id.rl_task_pad).performClick();
    }

    @Test
    public void newResultLightsTheTeachersDotUntilRefresh() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, ming, 30, 7, "第一天");
        publish(DAY.plusDays(2), task, hong, 40, 8, "第二天");
        Activity main = start("1", teacher);
        RecyclerView list = pad(main, 2);
        dotAfter(() -> comeBack(main), main, View.GONE);
        publish(DAY.plusDays(3), task, ming, 20, 6, "第三天");
        // The dot lights but the board is not reloaded: row 1 still shows the previous newest
        // result until a pull.
        dotAfter(() -> comeBack(main), main, View.VISIBLE);
        assertEquals("第二天", text(row(list, 1), R.id.tv_task_content));
        // The pull reloads the board and the dot goes out again.
        dotAfter(() -> pull(main), main, View.GONE);
        assertEquals("第三天", text(row(list, 1), R.id.tv_task_content));
    }

    @Test
    public void studentsDotIgnoresTheirOwnResults() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, hong, 40, 8, "小红第一天");
        Activity main = start("2", ming);
        pad(main, 1);
        // The student's own new result leaves the dot off; a classmate's result lights it.
        publish(DAY.plusDays(2), task, ming, 30, 7, "小明第二天");
        dotAfter(() -> comeBack(main), main, View.GONE);
        publish(DAY.plusDays(3), task, hong, 40, 8, "小红第三天");
        dotAfter(() -> comeBack(main), main, View.VISIBLE);
    }
}
