package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;

import org.json.JSONObject;
import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskChangeTest extends TaskTestBase {

    static Activity main;

    /** From the app's start: the home row's logo opens the task's details. */
    static Activity details(String teacher) {
        main = startAs("1", teacher);
        View home = main.findViewById(R.id.rv_task);
        until("the task", () -> rowViews(home).size() == 1);
        rowViews(home).get(0).findViewById(R.id.receiver_head).performClick();
        Activity details = next(main);
        until("details", () -> view(details, R.id.tv_edit).isShown());
        return details;
    }

    static String shown(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(text(a, id)).append('|');
        }
        return b.toString();
    }

    static JSONObject task(String id) throws Exception {
        return Grain.call("checkTaskTchInf", "task_id", id).getJSONObject("taskInfo");
    }

    @Test
    public void detailsAndChange() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        String id = Grain.task(u[0], "练钢琴", "1", day(7), u[1], u[2]);
        Activity details = details(u[0]);
        int[] fields = {R.id.tv_task_title, R.id.tv_task_content, R.id.tv_student_names, R.id.tv_start_date, R.id.tv_end_date, R.id.tv_task_level};
        assertEquals("练钢琴|练钢琴的内容|安娜, 白雪|" + day(0) + "|" + day(7) + "|易|", shown(details, fields));

        click(details, R.id.tv_edit);
        Activity change = next(details);
        ((EditText) view(change, R.id.et_task_title)).setText("练钢琴二");
        ((EditText) view(change, R.id.et_task_content)).setText("每天半小时");
        click(change, R.id.rl_task_difficult);
        Activity level = next(change);
        click(level, R.id.rl_level_hard);
        click(level, R.id.tv_confirm);
        pickDate(change, R.id.rl_start_date, day(0));
        pickDate(change, R.id.rl_end_date, day(9));
        click(change, R.id.rl_task_logo);
        popup().findViewById(R.id.bt_select_default_logo).performClick();
        Activity logos = next(change);
        rowViews(logos.findViewById(R.id.rv_logo)).get(20).performClick();
        click(logos, R.id.tv_confirm);
        click(change, R.id.rl_select_student);
        Activity picker = next(change);
        View students = picker.findViewById(R.id.school_friend_member);
        until("students", () -> rows(students, R.id.tv_student_name).equals("[安娜, 白雪, 陈晨]"));
        tick(students, "白雪");
        tick(students, "陈晨");
        click(picker, R.id.tv_finish);
        assertEquals("安娜,陈晨|难|", shown(change, R.id.tv_select_student, R.id.tv_task_difficult));
        click(change, R.id.tv_finish);
        untilToast("修改任务成功");
        until("details reloaded", () -> shown(details, fields).equals("练钢琴二|每天半小时|安娜, 陈晨|" + day(0) + "|" + day(9) + "|难|"));
        assertEquals("pic/task/default/piano.jpg", task(id).getString("task_logo"));
        View home = main.findViewById(R.id.rv_task);
        until("home list reloaded", () -> rows(home, R.id.tv_task_title).equals("[练钢琴二]"));
    }

    /** Refused: a past date, an end before the start, no student, a missing title, a logo the server refuses; then an uploaded logo is saved. */
    @Test
    public void changeRefusedThenSavedWithPhoto() throws Exception {
        String[] u = teacherWith("安娜");
        String id = Grain.task(u[0], "练钢琴", "1", day(7), u[1]);
        Activity details = details(u[0]);
        click(details, R.id.tv_edit);
        Activity change = next(details);
        assertFalse(pickDate(change, R.id.rl_start_date, day(-1)));
        untilToast("请选择一个大于或等于今天的日期");
        assertFalse(pickDate(change, R.id.rl_end_date, day(-1)));
        assertEquals(day(0) + "|" + day(7) + "|", shown(change, R.id.tv_start_date, R.id.tv_end_date));
        pickDate(change, R.id.rl_start_date, day(3));
        pickDate(change, R.id.rl_end_date, day(2));
        click(change, R.id.tv_finish);
        untilToast("任务截止日期必须大于等于任务开始日期");
        pickDate(change, R.id.rl_end_date, day(3));
        click(change, R.id.rl_select_student);
        Activity picker = next(change);
        View students = picker.findViewById(R.id.school_friend_member);
        until("students", () -> rows(students, R.id.tv_student_name).equals("[安娜]"));
        tick(students, "安娜");
        click(picker, R.id.tv_finish);
        untilToast("请至少选择一位学生");
        assertFalse(picker.isFinishing());
        ((EditText) view(change, R.id.et_task_title)).setText(" ");
        click(change, R.id.tv_finish);
        untilToast("请将任务信息补充完整");
        logo(change, false);
        untilToast("由于系统原因，暂时无法选择其他任务logo，您可以选择默认logo");
        assertEquals("练钢琴|" + day(7) + "|pic/task/default/book.jpg", task(id).getString("task_name") + "|" + task(id).getString("e_date")
                + "|" + task(id).getString("task_logo"));

        logo(change, true);
        ((EditText) view(change, R.id.et_task_title)).setText("练琴");
        click(change, R.id.tv_finish);
        untilToast("修改任务成功");
        assertTrue(task(id).getString("task_logo").startsWith("pic/task/thumbnail/"));
        assertEquals(day(3), task(id).getString("s_date"));
    }
}
