package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.teacher.student.ExpandableListViewAdapter;
import com.jalsatix.gulidaka.system.teacher.student.ParentGroupItem;
import com.jalsatix.gulidaka.system.teacher.student.ReleaseTaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    @Test
    public void longPressOnAStudentOrAnEmptyGroupReleasesNothing() throws Exception {
        String[] s = seed();
        accept(s, 1);
        Grain.call("creGrp", "t_id", s[0], "grp_name", "空组");
        Activity main = startAs("1", s[0]);
        ExpandableListView elv = studentsTab(main).findViewById(R.id.elv_student);
        until("groups", () -> elv.getChildCount() == 2);
        elv.performItemClick(row(elv, 0), 0, 0);
        until("expanded", () -> shows(elv, "张三"));
        longPress(elv, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        longPress(elv, 2);
        release();
        untilToast("请选择一个有学生的分组发布任务");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eventsReloadTheRedDotOrTheGroups() throws Exception {
        String[] s = seed();
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        until("red dot", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE && groups(elv).equals("全部学生 0"));
        accept(s, 1, 2, 3);
        Grain.call("creGrp", "t_id", s[0], "grp_name", "新组");
        EventBus.getDefault().post(new StudentManagmentEvent(2));
        until("red dot gone", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.GONE);
        assertEquals("全部学生 0", groups(elv));
        EventBus.getDefault().post(new StudentManagmentEvent(1));
        until("groups reloaded", () -> groups(elv).equals("全部学生 3 新组 0"));
    }

    @Test
    public void groupsCountBeforeTheirStudentsLoad() {
        ArrayList<ParentGroupItem> parents = new ArrayList<>(Arrays.asList(new ParentGroupItem(), new ParentGroupItem()));
        ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(RuntimeEnvironment.getApplication(), parents, new HashMap<>());
        assertEquals(2, adapter.getGroupCount());
        assertEquals(0, adapter.getChildrenCount(1));
    }
}
