package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.view.View;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import java.time.Clock;
import java.time.Duration;

import grain.Grain;
import grain.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TaskDetailTest extends StudentTaskBase {

    static Activity openDetail(Activity from, View list, int row, String title) {
        until("rows", () -> rows(list).size() == 2);
        rows(list).get(row).findViewById(R.id.receiver_head).performClick();
        Activity detail = next(from);
        until("detail", () -> text(detail, R.id.tv_task_title).equals(title));
        return detail;
    }

    static String selfLevel(String task, String student) throws Exception {
        return Grain.call("checkTaskStuInf", "task_id", task, "s_id", student).getJSONObject("taskInfo").getString("self_level");
    }

    @Test
    public void taskDetailAndOwnDifficulty() throws Exception {
        seed("周老师");
        Activity main = startAs("2", student);
        Activity detail = openDetail(main, main.findViewById(R.id.rv_task), 1, "练钢琴");
        assertEquals("练钢琴的内容", text(detail, R.id.tv_task_content));
        assertEquals("周老师", text(detail, R.id.tv_teacher_name));
        assertEquals(in(0), text(detail, R.id.tv_start_date));
        assertEquals(in(14), text(detail, R.id.tv_end_date));
        assertEquals("易", text(detail, R.id.tv_task_level));
        assertEquals("未评级", text(detail, R.id.tv_self_level));
        detail.findViewById(R.id.rl_self_comment_diff).performClick();
        Activity diff = next(detail);
        diff.findViewById(R.id.rl_self_level_hard).performClick();
        assertEquals(View.VISIBLE, diff.findViewById(R.id.iv_self_level_hard).getVisibility());
        assertEquals(View.GONE, diff.findViewById(R.id.iv_self_level_easy).getVisibility());
        diff.findViewById(R.id.tv_confirm).performClick();
        untilToast("自评任务难度成功");
        until("closed", diff::isFinishing);
        assertEquals("难", text(detail, R.id.tv_self_level));
        assertEquals("2", selfLevel(piano, student));
    }

    @Test
    public void anUnchangedRatingIsNotSent() throws Exception {
        seed("周老师");
        Grain.call("editTaskLevel", "task_id", words, "s_id", student, "level", "1");
        Activity main = startAs("2", student);
        Activity detail = openDetail(main, main.findViewById(R.id.rv_task), 0, "背单词");
        assertEquals("易", text(detail, R.id.tv_self_level));
        detail.findViewById(R.id.rl_self_comment_diff).performClick();
        Activity diff = next(detail);
        assertEquals(View.VISIBLE, diff.findViewById(R.id.iv_self_level_easy).getVisibility());
        assertEquals(View.GONE, diff.findViewById(R.id.iv_self_level_hard).getVisibility());
        Grain.call("editTaskLevel", "task_id", words, "s_id", student, "level", "2");
        diff.findViewById(R.id.tv_confirm).performClick();
        untilToast("自评任务难度成功! 您没有做出修改");
        assertEquals("易", text(detail, R.id.tv_self_level));
        assertEquals("2", selfLevel(words, student));
    }

    @Test
    public void anEndedTaskCannotBeRated() throws Exception {
        seed("周老师");
        Activity main = startAs("2", student);
        Activity center = TaskCenterTest.openCenter(main);
        Store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(30));
        try {
            Activity detail = openDetail(center, center.findViewById(R.id.rv_task), 0, "背单词");
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_right_arrow).getVisibility());
            assertFalse(detail.findViewById(R.id.rl_self_comment_diff).isClickable());
        } finally {
            Store.clock = Clock.systemDefaultZone();
        }
    }
}
