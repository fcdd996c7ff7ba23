/*
 * Drives the teacher's students tab and its group screens under Robolectric, using data seeded
 * through Grain calls. It checks group lists and counts, releasing a task to a group by long
 * press, reloads set off by events and by connectivity, and a group's whole path through creation,
 * renaming, filling, emptying and deletion. Each test seeds a teacher and three applicants with
 * seed(), accepts some with accept() and builds groups with group(). It then starts the main
 * activity as that teacher and reads the expandable list through groups(), which joins each group
 * row's name and count. pick() and edit() both work from the group-management activity: pick()
 * needs the management RecyclerView to already show the group's row, and edit() expects exactly
 * one group.
 */
package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.teacher.student.ChangeGroupNameActivity;
import com.jalsatix.gulidaka.system.teacher.student.ExpandableListViewAdapter;
import com.jalsatix.gulidaka.system.teacher.student.NewGroupActivity;
import com.jalsatix.gulidaka.system.teacher.student.ParentGroupItem;
import com.jalsatix.gulidaka.system.teacher.student.ReleaseTaskActivity;
import com.jalsatix.gulidaka.system.teacher.student.SelectStudentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsTest extends StudentsBase {

    /**
     * Calls the list's long-click listener directly with the row at this flat position and its id;
     * flat positions count group rows and expanded child rows together, and row() turns one into a
     * child view by subtracting the first visible position.
     */
    static void longPress(ExpandableListView elv, int flat) {
        elv.getOnItemLongClickListener().onItemLongClick(elv, row(elv, flat), flat, elv.getItemIdAtPosition(flat));
    }

    @Test
    public void groupsWithCountsExpandAndReleaseToAGroup() throws Exception {
        String[] s = seed();
        accept(s, 1, 2);
        // seed() returns {teacher, 张三, 李四, 王五}, so index 2 puts only 李四 in 一组 (count 1), and 空组
        // gets no students.
        String g = group(s, "一组", 2);
        group(s, "空组");
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        // Three rows are the built-in 全部学生 group plus the two created ones; the red dot stays
        // visible because 王五's application is still pending.
        until("groups and red dot", () -> elv.getChildCount() == 3 && tab.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE);
        assertEquals("全部学生 2 一组 1 空组 0", groups(elv));
        // Clicking flat 0 expands 全部学生, so 张三 and 李四 take flat 1 and 2 and 一组 moves to flat 3.
        elv.performItemClick(row(elv, 0), 0, 0);
        until("expanded", () -> shows(elv, "张三") && shows(elv, "李四"));
        // Flat 3 is 一组 here; its popup's release button must start ReleaseTaskActivity with the
        // group id in "id" and 李四, its only member, in student_name.
        longPress(elv, 3);
        popup().findViewById(R.id.bt_release_task).performClick();
        // started() consumes the next started activity, so this only peeks until one exists.
        until("release", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = started(main, ReleaseTaskActivity.class);
        assertEquals(g, intent.getStringExtra("id"));
        assertEquals("李四", intent.getStringExtra("student_name"));
    }

    @Test
    public void longPressOnAStudentOrAnEmptyGroupReleasesNothing() throws Exception {
        String[] s = seed();
        // Only 张三 is accepted, so the tab shows 全部学生 and 空组, and after expanding the first group
        // 张三 is flat 1 and 空组 is flat 2.
        accept(s, 1);
        group(s, "空组");
        ExpandableListView elv = tab(s, 2);
        Activity main = (Activity) elv.getContext();
        elv.performItemClick(row(elv, 0), 0, 0);
        until("expanded", () -> shows(elv, "张三"));
        // A long press on a child (student) row must open no popup window at all.
        longPress(elv, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // 空组 does get the popup, but releasing to a group without students only toasts and starts
        // no activity.
        longPress(elv, 2);
        popup().findViewById(R.id.bt_release_task).performClick();
        untilToast("请选择一个有学生的分组发布任务");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eventsReloadTheRedDotOrTheGroups() throws Exception {
        String[] s = seed();
        View tab = studentsTab(startAs("1", s[0]));
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        // No student is accepted yet, so 全部学生 counts 0 while the three pending applications keep
        // the red dot visible.
        until("red dot", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE && groups(elv).equals("全部学生 0"));
        accept(s, 1, 2, 3);
        group(s, "新组");
        // Event code 2 only refreshes the red dot: with all three applications accepted it hides,
        // while the group list keeps its stale count of 0.
        EventBus.getDefault().post(new StudentManagmentEvent(2));
        until("red dot gone", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.GONE);
        assertEquals("全部学生 0", groups(elv));
        // Event code 1 reloads the groups, so they pick up the three accepted students and 新组.
        EventBus.getDefault().post(new StudentManagmentEvent(1));
        until("groups reloaded", () -> groups(elv).equals("全部学生 3 新组 0"));
    }

    @Test
    public void wifiBackOnAPhoneWithoutMobileReloadsTheGroups() throws Exception {
        String[] s = seed();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With neither an active network nor a mobile network, the app starts as a phone that is
        // offline and has no mobile connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Activity main = startAs("1", s[0]);
        ExpandableListView elv = studentsTab(main).findViewById(R.id.elv_student);
        // Groups still load once at start; 新组 is created afterwards so that only a reload can show
        // it.
        until("groups", () -> groups(elv).equals("全部学生 0"));
        group(s, "新组");
        // A connected Wi-Fi NetworkInfo is set as both the Wi-Fi entry and the active network
        // before the connectivity broadcast, so the receiver sees Wi-Fi back and reloads the list
        // with 新组.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        until("groups reloaded", () -> groups(elv).equals("全部学生 0 新组 0"));
    }

    @Test
    public void groupsCountBeforeTheirStudentsLoad() {
        // The child map is empty: the adapter must take its group count from the parent list
        // alone, giving 2 before any students are loaded.
        ArrayList<ParentGroupItem> parents = new ArrayList<>(Arrays.asList(new ParentGroupItem(), new ParentGroupItem()));
        ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(RuntimeEnvironment.getApplication(), parents, new HashMap<>());
        assertEquals(2, adapter.getGroupCount());
    }

    /** Opens the group's student picker and flips the named students; returns the picker. */
    static Activity pick(Activity mgmt, RecyclerView rv, String group, String... names) {
        // The click on the group's row in the management list opens the picker; its roster must
        // have rows before any checkbox can be found.
        rowOf(rv, group).performClick();
        Activity pick = next(mgmt);
        ListView lv = view(pick, R.id.school_friend_member);
        until("roster", () -> lv.getChildCount() > 0);
        // Each click toggles one name: a member is dropped and a non-member added, as when
        // toggling 张三 in 二组 takes it from 2 to 1 members.
        for (String name : names) {
            rowOf(lv, name).findViewById(R.id.checkbox).performClick();
        }
        pick.findViewById(R.id.tv_finish).performClick();
        return pick;
    }

    /** Opens the edit screen from group management; returns its list once it shows one group. */
    static RecyclerView edit(Activity mgmt) {
        // The edit list is awaited at exactly one row, so only callers whose teacher has a single
        // group can use this.
        mgmt.findViewById(R.id.tv_edit).performClick();
        RecyclerView erv = view(next(mgmt), R.id.rv_group_management_edit);
        until("edit list", () -> erv.getChildCount() == 1);
        return erv;
    }

    @Test
    public void groupIsCreatedRenamedFilledEmptiedAndDeleted() throws Exception {
        String[] s = seed();
        // 张三 and 李四 are accepted so they can be put into the new group.
        accept(s, 1, 2);
        Activity main = startAs("1", s[0]);
        ExpandableListView elv = studentsTab(main).findViewById(R.id.elv_student);
        main.findViewById(R.id.tv_group_management).performClick();
        Activity mgmt = next(main);
        mgmt.findViewById(R.id.rl_new_group).performClick();
        Activity add = next(mgmt);
        // Finishing with an empty name is refused with a toast and the screen stays open for
        // typing.
        add.findViewById(R.id.tv_finish).performClick();
        untilToast("请输入新建组别的名称");
        ((EditText) view(add, R.id.et_new_group_name)).setText("一组");
        add.findViewById(R.id.tv_finish).performClick();
        untilToast("创建分组成功，您可以添加学生到该分组");
        // A successful create closes the new-group screen and the management list shows 一组 with
        // count 0.
        assertTrue(add.isFinishing());
        RecyclerView rv = view(mgmt, R.id.rv_group_management);
        until("new group", () -> shows(rowOf(rv, "一组"), "0"));

        // Toggling both students in the empty group adds them, so its count becomes 2.
        pick(mgmt, rv, "一组", "张三", "李四");
        untilToast("修改分组学生成功");
        until("two members", () -> shows(rowOf(rv, "一组"), "2"));

        RecyclerView erv = edit(mgmt);
        // The only row's edit icon opens the rename screen from the edit activity.
        erv.getChildAt(0).findViewById(R.id.iv_edit_group_name).performClick();
        Activity rename = next((Activity) erv.getContext());
        ((EditText) view(rename, R.id.et_group_name)).setText("二组");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("修改分组名成功");
        // A successful rename finishes both the rename and the edit screens; the management list
        // keeps the two members under the new name.
        assertTrue(rename.isFinishing() && ((Activity) erv.getContext()).isFinishing());
        until("renamed", () -> shows(rowOf(rv, "二组"), "2"));

        // Toggling 张三 again removes him, leaving 李四 alone; the tab then reads 二组 1 while 全部学生
        // still counts both.
        pick(mgmt, rv, "二组", "张三");
        untilToast("修改分组学生成功");
        until("one member", () -> shows(rowOf(rv, "二组"), "1") && groups(elv).equals("全部学生 2 二组 1"));

        RecyclerView erv2 = edit(mgmt);
        // Delete asks for confirmation in an AlertDialog, which confirm() accepts by pressing the
        // positive button.
        erv2.getChildAt(0).findViewById(R.id.iv_delete_group).performClick();
        confirm();
        untilToast("成功删除分组");
        until("deleted", () -> erv2.getChildCount() == 0);
        ((Activity) erv2.getContext()).findViewById(R.id.iv_back).performClick();
        // Going back from the edit screen must make both the tab and the management list drop the
        // deleted group.
        until("reloaded", () -> groups(elv).equals("全部学生 2") && rv.getChildCount() == 0);
    }

    @Test
    public void groupNamesMustBeNonEmptyAndFree() throws Exception {
        String[] s = seed();
        group(s, "一组");
        // g is 二组's id, used for the rename screen below.
        String g = group(s, "二组");
        startAs("1", s[0]);
        Activity add = open(new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class));
        EditText name = view(add, R.id.et_new_group_name);
        // The padded name still matches 一组, so the duplicate is refused; the refusal also empties
        // the box and keeps the screen open.
        name.setText(" 一组 ");
        add.findViewById(R.id.tv_finish).performClick();
        untilToast("分组已存在，请重新输入");
        assertEquals("", name.getText().toString());
        assertFalse(add.isFinishing());

        // The rename screen is opened directly with 二组's id and current name.
        Activity rename = open(new Intent(RuntimeEnvironment.getApplication(), ChangeGroupNameActivity.class)
                .putExtra("group_id", g).putExtra("group_name", "二组"));
        EditText box = view(rename, R.id.et_group_name);
        // A single space counts as no name.
        box.setText(" ");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("请输入分组名称");
        // Another group's name is refused and the screen stays open.
        box.setText("一组");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("分组名已存在");
        assertFalse(rename.isFinishing());
        // Submitting the group's own current name is accepted and finishes the screen.
        box.setText("二组");
        rename.findViewById(R.id.tv_finish).performClick();
        assertTrue(rename.isFinishing());
    }

    @Test
    public void twoGroupsDeletedAtOnceLeaveTheThird() throws Exception {
        String[] s = seed();
        group(s, "一组");
        group(s, "二组");
        group(s, "三组");
        Activity main = startAs("1", s[0]);
        studentsTab(main).findViewById(R.id.tv_group_management).performClick();
        Activity mgmt = next(main);
        mgmt.findViewById(R.id.tv_edit).performClick();
        RecyclerView erv = view(next(mgmt), R.id.rv_group_management_edit);
        // Three groups must show before any deletion, so row lookups by name are reliable.
        until("edit list", () -> erv.getChildCount() == 3);
        // While held is not completed the replies stay back, so the second delete is sent before
        // the first answer arrives.
        CompletableFuture<Void> held = holdReplies();
        rowOf(erv, "一组").findViewById(R.id.iv_delete_group).performClick();
        confirm();
        // the first answer is not in yet; the second row is still bound at its old position
        rowOf(erv, "二组").findViewById(R.id.iv_delete_group).performClick();
        confirm();
        // Completing held lets both answers land; the list must end with only 三组, so neither reply
        // may remove the wrong row.
        held.complete(null);
        until("both deleted", () -> erv.getChildCount() == 1);
        assertTrue(shows(erv, "三组"));
    }

    @Test
    public void finishBeforeTheRosterLoadsDoesNothing() {
        // The picker opens with an empty group id, and finish is pressed at once, before any
        // roster arrives.
        Activity pick = open(new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class)
                .putExtra("group_id", "").putExtra("type", "0").putExtra("is_first_start_activity", "0"));
        pick.findViewById(R.id.tv_finish).performClick();
        // With no roster, finish must leave the picker open.
        assertFalse(pick.isFinishing());
    }

    @Test
    public void aGroupKeepsAtLeastOneStudent() throws Exception {
        String[] s = seed();
        accept(s, 1);
        // 一组 holds only 张三.
        String g = group(s, "一组", 1);
        Activity main = startAs("1", s[0]);
        studentsTab(main).findViewById(R.id.tv_group_management).performClick();
        Activity mgmt = next(main);
        RecyclerView rv = view(mgmt, R.id.rv_group_management);
        until("groups", () -> rowOf(rv, "一组") != null);
        // Toggling the only member would empty the group: the picker must refuse with a toast and
        // stay open, and the server must still list one student in it.
        Activity pick = pick(mgmt, rv, "一组", "张三");
        untilToast("请至少选择一位学生");
        assertFalse(pick.isFinishing());
        assertEquals(1, Grain.call("checkGrpStu", "g_id", g).getJSONArray("stuInfo").length());
    }
}
