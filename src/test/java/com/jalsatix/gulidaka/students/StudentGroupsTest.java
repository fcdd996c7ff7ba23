package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.teacher.student.ReleaseTaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StudentGroupsTest extends StudentsBase {

    static void longPress(ExpandableListView elv, int flat) {
        elv.getOnItemLongClickListener().onItemLongClick(elv, row(elv, flat), flat, elv.getItemIdAtPosition(flat));
    }

    static void release() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_release_task).performClick();
    }

    @Test
    public void groupsWithCountsExpandAndReleaseToAGroup() throws Exception {
        String[] s = seed();
        accept(s, 1, 2);
        Grain.call("creGrp", "t_id", s[0], "grp_name", "一组");
        Grain.call("creGrp", "t_id", s[0], "grp_name", "空组");
        String g = group(s, 1);
        Grain.call("editGrpStu", "g_id", g, "s_ids", s[2] + ";");
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        until("groups", () -> elv.getChildCount() == 3);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_red_point).getVisibility());
        assertEquals("全部学生 2 一组 1 空组 0", groups(elv));
        elv.performItemClick(row(elv, 0), 0, 0);
        until("expanded", () -> shows(elv, "张三") && shows(elv, "李四"));
        longPress(elv, 3);
        release();
        until("release", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseTaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(g, intent.getStringExtra("id"));
        assertEquals("李四", intent.getStringExtra("student_name"));
    }
}
