package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalsatix.gulidaka.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseTaskTest extends TaskTestBase {

    static Activity main;

    /** From the app's start: the student tab's groups, with the students of each loaded. */
    static ExpandableListView groups(String teacher, int count) {
        main = startAs("1", teacher);
        click(main, R.id.rl_student);
        idle();
        ExpandableListView groups = view(main, R.id.elv_student);
        until("groups", () -> groups.getExpandableListAdapter().getGroupCount() == count
                && groups.getExpandableListAdapter().getChildrenCount(count - 1) > 0);
        return groups;
    }

    static JSONObject task(String teacher, String name) throws Exception {
        JSONArray tasks = Grain.call("checkTchTaskCenter", "t_id", teacher).getJSONArray("taskInf");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("task_name").equals(name)) {
                return Grain.call("checkTaskTchInf", "task_id", tasks.getJSONObject(i).getString("task_id")).getJSONObject("taskInfo");
            }
        }
        return null;
    }

    static void fill(Activity release, String title) {
        ((EditText) view(release, R.id.et_task_title)).setText(title);
        ((EditText) view(release, R.id.et_task_content)).setText(title + "的内容");
    }

    /** Picks the difficulty (0: confirms without picking, which is refused). */
    static void level(Activity release, int level) {
        click(release, R.id.rl_task_difficult);
        Activity difficulty = next(release);
        if (level == 0) {
            click(difficulty, R.id.tv_confirm);
            untilToast("请选择任务难度");
            level = R.id.rl_level_hard;
        }
        click(difficulty, level);
        click(difficulty, R.id.tv_confirm);
    }

    @Test
    public void releaseToGroup() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        Grain.call("creGrp", "t_id", u[0], "grp_name", "钢琴组");
        String g = Grain.call("checkGrp", "t_id", u[0]).getJSONArray("grpInfo").getJSONObject(1).getString("g_id");
        Grain.call("editGrpStu", "g_id", g, "s_ids", u[1] + ";" + u[2] + ";");
        ExpandableListView groups = groups(u[0], 2);
        groups.getOnItemLongClickListener().onItemLongClick(groups, rowViews(groups).get(1), 1, 0);
        popup().findViewById(R.id.bt_release_task).performClick();
        until("release screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity release = next(main);
        assertEquals("安娜,白雪", text(release, R.id.tv_select_student));
        fill(release, "练钢琴");
        level(release, 0);
        assertEquals("难", text(release, R.id.tv_task_difficult));
        click(release, R.id.rl_task_logo);
        popup().findViewById(R.id.bt_select_default_logo).performClick();
        Activity logos = next(release);
        rowViews(logos.findViewById(R.id.rv_logo)).get(35).performClick();
        click(logos, R.id.tv_confirm);

        assertFalse(pickDate(release, R.id.rl_start_date, day(-1)));
        untilToast("请选择一个大于或等于今天的日期");
        assertFalse(pickDate(release, R.id.rl_end_date, day(-1)));
        assertEquals("", text(release, R.id.tv_start_date) + text(release, R.id.tv_end_date));
        click(release, R.id.bt_release_task);
        untilToast("请将任务信息补充完整");
        pickDate(release, R.id.rl_start_date, day(2));
        pickDate(release, R.id.rl_end_date, day(1));
        click(release, R.id.bt_release_task);
        untilToast("任务截止日期必须大于等于任务开始日期");
        pickDate(release, R.id.rl_start_date, day(0));
        click(release, R.id.bt_release_task);
        untilToast("发布任务成功");
        assertTrue(release.isFinishing());
        JSONObject task = task(u[0], "练钢琴");
        assertEquals("pic/task/default/Totoro.jpg|2|" + day(0) + "|" + day(1), task.getString("task_logo") + "|" + task.getString("level")
                + "|" + task.getString("s_date") + "|" + task.getString("e_date"));
        View home = main.findViewById(R.id.rv_task);
        until("on the teacher's list", () -> rows(home, R.id.tv_task_title).equals("[练钢琴]"));
        assertEquals("[总人数:2]", rows(home, R.id.tv_sum));
        for (int i = 1; i <= 3; i++) {
            View list = startAs("2", u[i]).findViewById(R.id.rv_task);
            String expected = i < 3 ? "[练钢琴]" : "[]";
            until("on the student's list", () -> rows(list, R.id.tv_task_title).equals(expected));
        }
    }

    /** To one student, who picks another by search and letter index; the logo is uploaded after a failed crop and a refused upload. */
    @Test
    public void releaseToOneStudentWithUploadedLogo() throws Exception {
        String[] u = teacherWith("安娜", "白雪", "陈晨");
        ExpandableListView groups = groups(u[0], 1);
        groups.expandGroup(0);
        rowOf(groups, "安娜").performClick();
        Activity student = next(main);
        click(student, R.id.bt_release_task);
        Activity release = next(student);
        assertEquals("安娜", text(release, R.id.tv_select_student));

        click(release, R.id.rl_select_student);
        Activity picker = next(release);
        ListView students = view(picker, R.id.school_friend_member);
        until("students", () -> rows(students, R.id.tv_student_name).equals("[安娜, 白雪, 陈晨]"));
        assertEquals("[A, B, C]", rows(students, R.id.catalog));
        ((EditText) view(picker, R.id.et_search_student)).setText("b");
        assertEquals("[白雪]", rows(students, R.id.tv_student_name));
        tick(students, "白雪");
        ((EditText) view(picker, R.id.et_search_student)).setText("");
        view(picker, R.id.school_friend_sidrbar).layout(0, 0, 30, 2800);
        view(picker, R.id.school_friend_sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 350, 0));
        assertEquals("C", text(picker, R.id.school_friend_dialog));
        students.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        students.layout(0, 0, 1080, 10);
        assertEquals(2, students.getFirstVisiblePosition());
        click(picker, R.id.tv_finish);
        assertEquals("安娜,白雪", text(release, R.id.tv_select_student));

        logo(release, null);
        untilToast("截图失败");
        logo(release, false);
        untilToast("由于系统原因，暂时无法上传任务logo，您可以选择默认logo");
        logo(release, true);
        pickDate(release, R.id.rl_start_date, day(0));
        pickDate(release, R.id.rl_end_date, day(0));
        fill(release, "");
        level(release, R.id.rl_level_easy);
        click(release, R.id.bt_release_task);
        untilToast("请将任务信息补充完整");
        fill(release, "跑步");
        click(release, R.id.bt_release_task);
        untilToast("发布任务成功");
        JSONObject task = task(u[0], "跑步");
        assertTrue(task.getString("task_logo").startsWith("pic/task/thumbnail/"));
        assertEquals("[\"安娜\",\"白雪\"]|1", task.getJSONArray("s_name") + "|" + task.getString("level"));
    }
}
