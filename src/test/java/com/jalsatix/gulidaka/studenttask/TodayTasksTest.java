/*
 * Robolectric tests of the student's home list of today's tasks and of the task detail that a
 * row's logo opens. Rows are checked by title, teacher, status and difficulty icon, and the list
 * is refreshed by invoking the pull-to-refresh listener directly. Teacher search is tested for
 * matches, no match and blank input. A reload after the tasks have ended is shown to drop the old
 * rows. The detail screen is checked for the student's own difficulty rating and for a reply that
 * arrives after the screen is destroyed.
 */
package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.me.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Today's tasks on the student's home, and the task detail their logos open. */
public class TodayTasksTest extends StudentTaskBase {

    static void pull(View home) {
        // The list's parent is the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(home).getParent();
        // Reads the layout's private mListener through reflection and calls onRefresh, as a pull
        // gesture would, without simulating the swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    @Test
    public void todaysTasks() throws Exception {
        seed();
        Activity main = startAs("2", student);
        View home = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(home).size() == 2);
        assertEquals("[背单词, 练钢琴]", texts(home, R.id.tv_task_title));
        assertEquals("[周老师, 周老师]", texts(home, R.id.tv_teacher_name));
        assertEquals("[未完成, 未完成]", texts(home, R.id.tv_finish));
        ImageView level = rows(home).get(0).findViewById(R.id.iv_complexity);
        // The first row's task is marked hard.
        assertEquals(R.mipmap.hard, shadowOf(level.getDrawable()).getCreatedFromResId());
        // The logo loads asynchronously, so the test waits until a drawable is set.
        until("logo", () -> ((ImageView) rows(home).get(1).findViewById(R.id.receiver_head)).getDrawable() != null);
        Grain.result(piano, student, 85, 7, null);
        pull(home);
        pull(home); // the second answer replaces the first one's rows, it adds none
        untilAnswered();
        // The 85 minutes of the seeded result show as 1 hour 25 minutes.
        until("refreshed", () -> texts(home, R.id.tv_finish).equals("[未完成, 已完成：1 时 25分]"));

        search(main, R.id.et_search_teacher, "吴老师");
        until("no match", () -> shows(home.getRootView(), "没有搜索到相关任务哦!") && rows(home).isEmpty());
        search(main, R.id.et_search_teacher, "周老师");
        until("found", () -> rows(home).size() == 2 && !shows(home.getRootView(), "没有搜索到相关任务哦!"));
        search(main, R.id.et_search_teacher, "");
        // Empty input is refused with a toast and leaves the two rows in place.
        untilToast("对不起搜索输入不能为空！");
        assertEquals(2, rows(home).size());
        rows(home).get(1).findViewById(R.id.rl_task_content).performClick();
        // A row's content opens today's work for that row's task.
        assertEquals(piano, shadowOf(main).getNextStartedActivity().getStringExtra("task_id"));
        openRow(main, 1, R.id.receiver_head, R.id.tv_task_title, "练钢琴");
    }

    @Test
    public void searchBoxRules() throws Exception {
        seed();
        // A second teacher with a task for the same student gives three rows, two of them from
        // 周老师.
        String other = Grain.user("1", Grain.phone(), "吴老师");
        Grain.link(other, student);
        Grain.task(other, "跑步", "1", in(3), student);
        Activity main = startAs("2", student);
        View home = main.findViewById(R.id.rv_task);
        until("three rows", () -> rows(home).size() == 3);
        search(main, R.id.et_search_teacher, "周老师");
        until("found", () -> rows(home).size() == 2);
        editSearch(main, R.id.et_search_teacher, home, 2, 3);
        search(main, R.id.et_search_teacher, "吴老师");
        until("found", () -> rows(home).size() == 1);
        // Spaces only count as empty, and afterwards all three rows return.
        search(main, R.id.et_search_teacher, "  ");
        untilToast("对不起搜索输入不能为空！");
        until("blank restores", () -> rows(home).size() == 3);
    }

    @Test
    public void anEmptyReloadForgetsTheOldTasks() throws Exception {
        seed();
        Activity main = startAs("2", student);
        View home = main.findViewById(R.id.rv_task);
        until("two rows", () -> rows(home).size() == 2);
        // Thirty days on, the seeded tasks are over, so a reload finds none; the clock is restored
        // even if the wait fails.
        on(LocalDate.now().plusDays(30));
        try {
            pull(home);
            until("no tasks", () -> shows(home.getRootView(), "暂无任务\n你没有要完成的任务!"));
        } finally {
            on(LocalDate.now());
        }
        EditText box = view(main, R.id.et_search_teacher);
        box.setText("周");
        // Typing and then clearing the box brings back the unfiltered list. It is empty, so the
        // reload kept none of the old rows.
        box.getText().clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(home).size());
    }

    @Test
    public void taskDetailAndOwnDifficulty() throws Exception {
        seed();
        Activity detail = openRow(startAs("2", student), 1, R.id.receiver_head, R.id.tv_task_title, "练钢琴");
        // The piano task is easy and has not been rated by the student yet.
        assertEquals("练钢琴的内容 周老师 " + in(0) + " " + in(14) + " 易 未评级", all(detail, R.id.tv_task_content,
                R.id.tv_teacher_name, R.id.tv_start_date, R.id.tv_end_date, R.id.tv_task_level, R.id.tv_self_level));
        click(detail, R.id.rl_self_comment_diff);
        Activity diff = next(detail);
        click(diff, R.id.rl_self_level_hard);
        assertEquals(View.VISIBLE + " " + View.GONE, vis(diff, R.id.iv_self_level_hard) + " " + vis(diff, R.id.iv_self_level_easy));
        click(diff, R.id.tv_confirm);
        untilToast("自评任务难度成功");
        until("closed", diff::isFinishing);
        assertEquals("难", text(detail, R.id.tv_self_level));
        // The server stores hard as self_level 2.
        assertEquals("2", Grain.call("checkTaskStuInf", "task_id", piano, "s_id", student).getJSONObject("taskInfo").getString("self_level"));
    }

    /** The detail is left before its reply arrives: the late reply does not load the logo into the destroyed screen. */
    @Test
    public void detailLeftBeforeItsReply() throws Exception {
        seed();
        Activity main = startAs("2", student);
        until("two rows", () -> rows(main.findViewById(R.id.rv_task)).size() == 2);
        // Replies are held until held completes, so the detail can be destroyed before its reply
        // comes back.
        CompletableFuture<Void> held = holdReplies();
        rows(main.findViewById(R.id.rv_task)).get(1).findViewById(R.id.receiver_head).performClick();
        Robolectric.buildActivity(TaskDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        held.complete(null);
        // The test passes when the late reply is handled without an exception.
        untilAnswered();
    }
}
