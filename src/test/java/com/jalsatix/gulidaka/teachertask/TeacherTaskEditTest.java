/*
 * Robolectric tests of the teacher's task screens: the details of a task and changing it, and
 * releasing a task to a group or to one student. Each test seeds users through the base class,
 * drives the UI, and checks both the screens and the server's stored task. The static main holds
 * the teacher's home activity, started by details() or groups(), for later steps and final checks.
 * Helpers fill the title and content, pick a difficulty, a default logo and students, and fetch
 * task info; newest() takes the first entry of the teacher's task centre.
 */
package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalsatix.gulidaka.R;

import org.json.JSONObject;
import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task details and change; releasing a task. */
public class TeacherTaskEditTest extends TaskTestBase {

    /**
     * Set by details() and groups(); tests read it after those calls.
     */
    static Activity main;

    static Activity details(String teacher) {
        main = startAs("1", teacher);
        View home = main.findViewById(R.id.rv_task);
        // The teacher is expected to have exactly one task on the home list.
        until("the task", () -> laid(home).getChildCount() == 1);
        row(home, 0).findViewById(R.id.receiver_head).performClick();
        Activity details = next(main);
        // Waits until the edit control is shown, that is, until the details have loaded.
        until("details", () -> view(details, R.id.tv_edit).isShown());
        return details;
    }

    static ExpandableListView groups(String teacher, int count) {
        main = startAs("1", teacher);
        click(main, R.id.rl_student);
        idle();
        ExpandableListView groups = view(main, R.id.elv_student);
        // Ready once group count - 1 has children.
        until("groups", () -> groups.getExpandableListAdapter().getChildrenCount(count - 1) > 0);
        return groups;
    }

    static JSONObject task(String id) throws Exception {
        return Grain.call("checkTaskTchInf", "task_id", id).getJSONObject("taskInfo");
    }

    static JSONObject newest(String teacher) throws Exception {
        // The task id comes from the first entry of the teacher's task centre.
        return task(Grain.call("checkTchTaskCenter", "t_id", teacher).getJSONArray("taskInf").getJSONObject(0).getString("task_id"));
    }

    static void fill(Activity a, String title) {
        ((EditText) view(a, R.id.et_task_title)).setText(title);
        ((EditText) view(a, R.id.et_task_content)).setText(title + "的内容");
    }

    /** Picks the difficulty (when refused, after confirming none). */
    static void level(Activity a, int level, boolean refused) {
        click(a, R.id.rl_task_difficult);
        Activity difficulty = next(a);
        if (refused) {
            click(difficulty, R.id.tv_confirm);
            // Confirming before any level is chosen is refused with this toast.
            untilToast("请选择任务难度");
        }
        click(difficulty, level);
        click(difficulty, R.id.tv_confirm);
    }

    static void defaultLogo(Activity a, int index) {
        click(a, R.id.rl_task_logo);
        popup().findViewById(R.id.bt_select_default_logo).performClick();
        Activity logos = next(a);
        // index is the adapter position of the logo among the laid-out rows.
        row(logos.findViewById(R.id.rv_logo), index).performClick();
        click(logos, R.id.tv_confirm);
    }

    static View picker(Activity a, String students) {
        click(a, R.id.rl_select_student);
        View list = next(a).findViewById(R.id.school_friend_member);
        // Waits until the picker shows exactly these student names.
        untilRows(list, R.id.tv_student_name, students);
        return list;
    }

    @Test
    public void detailsAndChange() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        // The task goes to 安娜 and 白雪 only, so 陈晨 starts unticked.
        String id = Grain.task(u[0], "练钢琴", "1", day(7), u[1], u[2]);
        Activity details = details(u[0]);
        int[] fields = {TITLE, R.id.tv_task_content, R.id.tv_student_names, R.id.tv_start_date, R.id.tv_end_date, R.id.tv_task_level};
        assertEquals("练钢琴|练钢琴的内容|安娜, 白雪|" + day(0) + "|" + day(7) + "|易|", shown(details, fields));
        click(details, R.id.tv_edit);
        Activity change = next(details);
        // Past dates are refused: the dialog stays open, and the shown dates keep day 0 and day 7.
        assertFalse(pickDate(change, R.id.rl_start_date, day(-1)));
        untilToast("请选择一个大于或等于今天的日期");
        assertFalse(pickDate(change, R.id.rl_end_date, day(-1)));
        assertEquals(day(0) + "|" + day(7) + "|", shown(change, R.id.tv_start_date, R.id.tv_end_date));
        pickDate(change, R.id.rl_start_date, day(3));
        // Start on day 3 with end on day 2 is refused when finishing.
        pickDate(change, R.id.rl_end_date, day(2));
        click(change, R.id.tv_finish);
        untilToast("任务截止日期必须大于等于任务开始日期");
        // A title of only a space counts as incomplete. The start is moved back to day 0 so that
        // only this rule fails.
        fill(change, " ");
        pickDate(change, R.id.rl_start_date, day(0));
        click(change, R.id.tv_finish);
        untilToast("请将任务信息补充完整");
        fill(change, "练琴");
        level(change, R.id.rl_level_hard, false);
        pickDate(change, R.id.rl_end_date, day(9));
        defaultLogo(change, 20);
        View students = picker(change, "[安娜, 白雪, 陈晨]");
        // Unticking 白雪 and ticking 陈晨 leaves 安娜 and 陈晨.
        tick(students, "白雪");
        tick(students, "陈晨");
        click((Activity) students.getContext(), R.id.tv_finish);
        assertEquals("安娜,陈晨|难|", shown(change, R.id.tv_select_student, R.id.tv_task_difficult));
        click(change, R.id.tv_finish);
        untilToast("修改任务成功");
        until("details reloaded", () -> shown(details, fields).equals("练琴|练琴的内容|安娜, 陈晨|" + day(0) + "|" + day(9) + "|难|"));
        // Default logo 20 is stored as piano.jpg.
        assertEquals("pic/task/default/piano.jpg", task(id).getString("task_logo"));
        View home = main.findViewById(R.id.rv_task);
        untilRows(home, TITLE, "[练琴]");
    }

    @Test
    public void releaseToGroup() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        Grain.call("creGrp", "t_id", u[0], "grp_name", "钢琴组");
        // The new group is taken as entry 1 of the teacher's groups.
        String g = Grain.call("checkGrp", "t_id", u[0]).getJSONArray("grpInfo").getJSONObject(1).getString("g_id");
        Grain.call("editGrpStu", "g_id", g, "s_ids", u[1] + ";" + u[2] + ";");
        ExpandableListView groups = groups(u[0], 2);
        // A long click on group row 1 opens the popup with the release button.
        groups.getOnItemLongClickListener().onItemLongClick(groups, row(groups, 1), 1, 0);
        popup().findViewById(R.id.bt_release_task).performClick();
        until("release screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity release = next(main);
        // The release screen starts with the group's students filled in.
        assertEquals("安娜,白雪", text(release, R.id.tv_select_student));
        // Confirming without a level is refused first, then hard is chosen.
        level(release, R.id.rl_level_hard, true);
        defaultLogo(release, 35);
        assertFalse(pickDate(release, R.id.rl_start_date, day(-1)));
        untilToast("请选择一个大于或等于今天的日期");
        assertFalse(pickDate(release, R.id.rl_end_date, day(-1)));
        click(release, R.id.bt_release_task);
        untilToast("请将任务信息补充完整");
        fill(release, "练钢琴");
        pickDate(release, R.id.rl_start_date, day(2));
        pickDate(release, R.id.rl_end_date, day(1));
        click(release, R.id.bt_release_task);
        untilToast("任务截止日期必须大于等于任务开始日期");
        pickDate(release, R.id.rl_start_date, day(0));
        click(release, R.id.bt_release_task);
        untilToast("发布任务成功");
        // Default logo 35 is stored as Totoro.jpg, and hard as level 2.
        JSONObject task = newest(u[0]);
        assertEquals("pic/task/default/Totoro.jpg|2|" + day(0) + "|" + day(1), task.getString("task_logo") + "|" + task.getString("level")
                + "|" + task.getString("s_date") + "|" + task.getString("e_date"));
        View home = main.findViewById(R.id.rv_task);
        untilRows(home, TITLE, "[练钢琴]");
        assertEquals("[总人数:2]", rows(home, R.id.tv_sum));
        for (int i = 1; i <= 3; i++) {
            View list = startAs("2", u[i]).findViewById(R.id.rv_task);
            // Students 1 and 2 are in the group and see the task; student 3 is not and sees none.
            String expected = i < 3 ? "[练钢琴]" : "[]";
            untilRows(list, TITLE, expected);
        }
    }

    /** To one student and another picked through search and letter index; the logo is uploaded after a refused upload. */
    @Test
    public void releaseToOneStudentWithUploadedLogo() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        ExpandableListView groups = groups(u[0], 1);
        groups.expandGroup(0);
        // Group 0 lists each linked student, and clicking 安娜's row opens her page.
        rowOf(groups, "安娜").performClick();
        Activity student = next(main);
        until("student", () -> text(student, R.id.tv_name).equals("安娜"));
        click(student, R.id.bt_release_task);
        Activity release = next(student);
        assertEquals("安娜", text(release, R.id.tv_select_student));

        ListView students = (ListView) picker(release, "[安娜, 白雪, 陈晨]");
        Activity picker = (Activity) students.getContext();
        // The catalog letters show above the first row of each letter.
        assertEquals("[A, B, C]", rows(students, R.id.catalog));
        ((EditText) view(picker, R.id.et_search_student)).setText("b");
        // Searching "b" keeps only 白雪.
        assertEquals("[白雪]", rows(students, R.id.tv_student_name));
        tick(students, "白雪");
        ((EditText) view(picker, R.id.et_search_student)).setText("");
        View bar = view(picker, R.id.school_friend_sidrbar);
        // A tall bar is laid out so that the touch at y 350 falls on the letter C.
        bar.layout(0, 0, 30, 2800);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 350, 0));
        assertEquals("C", text(picker, R.id.school_friend_dialog));
        // The list is 10px high, so only one row is visible; position 2 shows the list scrolled to
        // C.
        students.layout(0, 0, 1080, 10);
        assertEquals(2, students.getFirstVisiblePosition());
        click(picker, R.id.tv_finish);
        assertEquals("安娜,白雪", text(release, R.id.tv_select_student));

        // The empty crop file is refused with a toast that suggests a default logo, and the next
        // attempt uploads a picture.
        logo(release, false);
        untilToast("由于系统原因，暂时无法上传任务logo，您可以选择默认logo");
        logo(release, true);
        pickDate(release, R.id.rl_start_date, day(0));
        // Start and end on the same day are allowed.
        pickDate(release, R.id.rl_end_date, day(0));
        level(release, R.id.rl_level_easy, false);
        fill(release, "跑步");
        click(release, R.id.bt_release_task);
        untilToast("发布任务成功");
        JSONObject task = newest(u[0]);
        assertTrue(task.getString("task_logo").startsWith("pic/task/thumbnail/"));
        // Only the two picked students receive the task; easy is stored as level 1.
        assertEquals("[\"安娜\",\"白雪\"]|1", task.getJSONArray("s_name") + "|" + task.getString("level"));
    }
}
