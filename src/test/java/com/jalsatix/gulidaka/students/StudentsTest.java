/*
 * Exercises the teacher's handling of single students: the applications list reached from the
 * students tab, accepting and deleting application records, and the student detail screen with its
 * profile, head photo, task list and the more-menu actions that remove a student from a group or
 * from the teacher. Each test seeds data through Grain calls, starts the main activity as the
 * teacher and drives views through the StudentsBase helpers. detail() expands the row at a flat
 * position and opens a student under it, so that position must be a group row. Server changes made
 * mid-test, such as deleting an application or the teacher link, make the screens report failure
 * instead of acting on stale rows.
 */
package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;
import com.jalsatix.gulidaka.system.teacher.student.NewStudentActivity;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import grain.Grain;
import grain.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentsTest extends StudentsBase {

    /**
     * A long press on the named row opens a popup whose delete button removes that application
     * record.
     */
    static void deleteRecord(RecyclerView rv, String name) {
        rowOf(rv, name).performLongClick();
        popup().findViewById(R.id.bt_delete_record).performClick();
    }

    @Test
    public void twoApplicationsAcceptedAndOneRecordDeleted() throws Exception {
        String[] s = seed();
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        // All three applications are pending, so the red dot is visible.
        until("red dot", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.rl_new_student).performClick();
        Activity apps = next(main);
        RecyclerView rv = view(apps, R.id.rv_new_student);
        until("applications", () -> rv.getChildCount() == 3 && shows(rowOf(rv, "张三"), "我是张三"));
        // Accepting 张三 on the applications screen also reloads the tab's 全部学生 count.
        rowOf(rv, "张三").findViewById(R.id.tv_receive).performClick();
        untilToast("成功添加学生");
        until("tab reloaded", () -> groups(elv).equals("全部学生 1"));
        rowOf(rv, "李四").findViewById(R.id.tv_receive).performClick();
        until("all students", () -> groups(elv).equals("全部学生 2"));
        // Deleting 王五's record drops its row; the two accepted rows stay, with the accept button
        // hidden and 已添加 shown.
        deleteRecord(rv, "王五");
        untilToast("删除成功");
        until("deleted", () -> rv.getChildCount() == 2);
        for (String name : new String[]{"张三", "李四"}) {
            assertEquals(View.GONE, rowOf(rv, name).findViewById(R.id.tv_receive).getVisibility());
            assertTrue(shows(rowOf(rv, name), "已添加"));
        }
        // Back from the applications screen with none pending, the red dot must hide.
        apps.findViewById(R.id.iv_back).performClick();
        until("red dot gone", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.GONE);
    }

    @Test
    public void rowsShowEachStatusAndStaleRecordsAreRefused() throws Exception {
        String[] s = seed();
        accept(s, 1);
        // Deleting 李四's application before the screen opens makes the rows read 已添加 for accepted
        // 张三, 已删除 for 李四 and 接受 for pending 王五.
        Grain.call("delTchApply", "t_id", s[0], "s_id", s[2]);
        startAs("1", s[0]);
        Activity apps = open(new Intent(RuntimeEnvironment.getApplication(), NewStudentActivity.class));
        RecyclerView rv = view(apps, R.id.rv_new_student);
        until("applications", () -> rv.getChildCount() == 3);
        assertTrue(shows(rowOf(rv, "张三"), "已添加") && shows(rowOf(rv, "李四"), "已删除") && shows(rowOf(rv, "王五"), "接受"));
        // 王五's application is deleted only after the list shows it, so the row still offers accept
        // and accepting must fail with a toast.
        Grain.call("delTchApply", "t_id", s[0], "s_id", s[3]);
        rowOf(rv, "王五").findViewById(R.id.tv_receive).performClick();
        untilToast("由于系统原因，添加学生失败");
        // After delStuApply for 李四, deleting his stale record fails with a toast and all three
        // rows stay.
        Grain.call("delStuApply", "t_id", s[0], "s_id", s[2]);
        deleteRecord(rv, "李四");
        untilToast("由于系统原因，删除失败");
        assertEquals(3, rv.getChildCount());
    }

    /** Expands the group at this flat position and opens the named student's detail. */
    static Activity detail(ExpandableListView elv, int flat, String name) {
        // The student's row exists only after the group at flat is expanded, so the name is
        // awaited before the click.
        elv.performItemClick(row(elv, flat), flat, flat);
        until("expanded", () -> rowOf(elv, name) != null);
        rowOf(elv, name).performClick();
        return next((Activity) elv.getContext());
    }

    @Test
    public void profileHeadTasksAndDeletion() throws Exception {
        String[] s = seed();
        accept(s, 1, 2);
        Grain.call("editStuSign", "s_id", s[1], "signature", "爱练琴");
        // The end date is three days after today by Store.clock.
        String end = LocalDate.now(Store.clock).plusDays(3).toString();
        // 练琴 goes to 张三 and 李四 and 读书 only to 李四, and a second teacher gives 张三 跑步, so 张三's list
        // from this teacher must show only 练琴.
        String task = Grain.task(s[0], "练琴", "1", end, s[1], s[2]);
        Grain.task(s[0], "读书", "2", end, s[2]);
        String other = Grain.user("1", Grain.phone(), "赵老师");
        Grain.link(other, s[1]);
        Grain.task(other, "跑步", "1", end, s[1]);
        ExpandableListView elv = tab(s, 1);
        Activity detail = detail(elv, 0, "张三");
        until("profile", () -> text(detail, R.id.tv_name).equals("张三"));
        assertEquals("爱练琴", text(detail, R.id.tv_signature));
        // An unset birthday and info both show 未设置.
        assertEquals("未设置", text(detail, R.id.tv_birthday));
        assertEquals("未设置", text(detail, R.id.tv_info));

        detail.findViewById(R.id.iv_head).performClick();
        // Tapping the head must pass the stored head_logo with thumbnail replaced by original as
        // photo_url.
        String logo = Grain.call("checkStuInf", "s_id", s[1]).getJSONObject("stuInfo").getString("head_logo");
        assertEquals(logo.replace("thumbnail", "original"), started(detail, ImageViewActivity.class).getStringExtra("photo_url"));

        detail.findViewById(R.id.bt_view_task).performClick();
        Activity tasks = next(detail);
        RecyclerView rv = view(tasks, R.id.rv_task);
        until("tasks", () -> rv.getChildCount() == 1 && shows(rv, "练琴"));
        // The task row opens the calendar for that task and student; opening its intent shows the
        // task title and student name.
        rv.getChildAt(0).performClick();
        Intent calendar = started(tasks, CalendarTaskAchievementActivity.class);
        assertEquals(task, calendar.getStringExtra("task_id"));
        assertEquals(s[1], calendar.getStringExtra("student_id"));
        Activity cal = open(calendar);
        until("calendar", () -> text(cal, R.id.tv_title).equals("练琴") && text(cal, R.id.tv_student_name).equals("张三"));

        detail.findViewById(R.id.rl_more).performClick();
        // Opened from 全部学生, the more menu hides remove-from-group; deleting after confirmation
        // finishes the detail screen, leaves one student in the tab and removes this teacher's
        // tasks for him.
        assertEquals(View.GONE, popup().findViewById(R.id.bt_delete_from_group).getVisibility());
        popup().findViewById(R.id.bt_delete_student).performClick();
        confirm();
        untilToast("成功删除该学生");
        assertTrue(detail.isFinishing());
        until("tab reloaded", () -> groups(elv).equals("全部学生 1"));
        assertEquals(0, Grain.call("checkStuTaskByTch", "t_id", s[0], "s_id", s[1]).getJSONArray("taskInf").length());
    }

    @Test
    public void aGroupMemberIsRemovedFromTheGroupOnly() throws Exception {
        String[] s = seed();
        accept(s, 1, 2);
        group(s, "一组", 1);
        // Gender "2" must show the sex_woman image.
        Grain.call("editStuGender", "s_id", s[1], "gender", "2");
        Grain.call("editStuBirthday", "s_id", s[1], "birthday", "2010-05-06");
        Grain.call("editStuInf", "s_id", s[1], "info", "三年级");
        ExpandableListView elv = tab(s, 2);
        // 全部学生 is collapsed, so 一组 is flat 1.
        Activity detail = detail(elv, 1, "张三");
        until("profile", () -> text(detail, R.id.tv_birthday).equals("2010-05-06"));
        assertEquals("三年级", text(detail, R.id.tv_info));
        assertEquals(R.mipmap.sex_woman, shadowOf(((ImageView) view(detail, R.id.iv_sex)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.bt_view_task).performClick();
        Activity tasks = next(detail);
        // 张三 has no tasks, so the empty-list view shows.
        until("no tasks", () -> view(tasks, R.id.tv_task_not_found).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.rl_more).performClick();
        // From a group the menu offers remove-from-group, which takes 张三 out of 一组 only, so 全部学生
        // still counts 2.
        popup().findViewById(R.id.bt_delete_from_group).performClick();
        untilToast("成功将该学生从分组中移除");
        assertTrue(detail.isFinishing());
        until("tab reloaded", () -> groups(elv).equals("全部学生 2 一组 0"));
    }

    @Test
    public void aStudentAlreadyGoneCannotBeRemoved() throws Exception {
        String[] s = seed();
        accept(s, 1);
        group(s, "一组", 1);
        ExpandableListView elv = tab(s, 2);
        Activity detail = detail(elv, 1, "张三");
        // The teacher link is removed on the server while the detail is open, so both removal from
        // the group and deletion fail with toasts and the screen stays open.
        Grain.call("delTch", "t_id", s[0], "s_id", s[1]);
        detail.findViewById(R.id.rl_more).performClick();
        popup().findViewById(R.id.bt_delete_from_group).performClick();
        untilToast("由于系统原因，操作失败");
        detail.findViewById(R.id.rl_more).performClick();
        popup().findViewById(R.id.bt_delete_student).performClick();
        confirm();
        untilToast("由于系统原因，删除失败");
        assertFalse(detail.isFinishing());
    }
}
