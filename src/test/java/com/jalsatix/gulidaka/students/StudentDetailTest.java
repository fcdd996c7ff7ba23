package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import grain.Grain;
import grain.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentDetailTest extends StudentsBase {

    /** Expands the group at this flat position and opens the named student's detail. */
    static Activity detail(Activity main, ExpandableListView elv, int flat, String name) {
        elv.performItemClick(row(elv, flat), flat, flat);
        until("expanded", () -> rowOf(elv, name) != null);
        rowOf(elv, name).performClick();
        return next(main);
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void profileHeadTasksAndDeletion() throws Exception {
        String[] s = seed();
        accept(s, 1, 2);
        Grain.call("editStuSign", "s_id", s[1], "signature", "爱练琴");
        String end = LocalDate.now(Store.clock).plusDays(3).toString();
        String task = Grain.task(s[0], "练琴", "1", end, s[1], s[2]);
        Grain.task(s[0], "读书", "2", end, s[2]);
        String other = Grain.user("1", Grain.phone(), "赵老师");
        Grain.link(other, s[1]);
        Grain.task(other, "跑步", "1", end, s[1]);
        Activity main = startAs("1", s[0]);
        ExpandableListView elv = studentsTab(main).findViewById(R.id.elv_student);
        until("groups", () -> elv.getChildCount() == 1);
        Activity detail = detail(main, elv, 0, "张三");
        until("profile", () -> text(detail, R.id.tv_name).equals("张三"));
        assertEquals("爱练琴", text(detail, R.id.tv_signature));
        assertEquals("未设置", text(detail, R.id.tv_birthday));
        assertEquals("未设置", text(detail, R.id.tv_info));

        detail.findViewById(R.id.iv_head).performClick();
        Intent head = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), head.getComponent().getClassName());
        String logo = Grain.call("checkStuInf", "s_id", s[1]).getJSONObject("stuInfo").getString("head_logo");
        assertEquals(logo.replace("thumbnail", "original"), head.getStringExtra("photo_url"));

        detail.findViewById(R.id.bt_view_task).performClick();
        Activity tasks = next(detail);
        RecyclerView rv = view(tasks, R.id.rv_task);
        until("tasks", () -> rv.getChildCount() == 1 && shows(rv, "练琴"));
        rv.getChildAt(0).performClick();
        Intent calendar = shadowOf(tasks).getNextStartedActivity();
        assertEquals(CalendarTaskAchievementActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(task, calendar.getStringExtra("task_id"));
        assertEquals(s[1], calendar.getStringExtra("student_id"));
        Activity cal = open(calendar);
        until("calendar", () -> text(cal, R.id.tv_title).equals("练琴") && text(cal, R.id.tv_student_name).equals("张三"));

        detail.findViewById(R.id.rl_more).performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.bt_delete_from_group).getVisibility());
        popup().findViewById(R.id.bt_delete_student).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilToast("成功删除该学生");
        assertTrue(detail.isFinishing());
        until("tab reloaded", () -> groups(elv).equals("全部学生 1"));
        assertEquals(0, Grain.call("checkStuTaskByTch", "t_id", s[0], "s_id", s[1]).getJSONArray("taskInf").length());
    }
}
