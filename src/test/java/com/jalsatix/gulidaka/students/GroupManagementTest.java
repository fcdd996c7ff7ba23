package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.teacher.student.ChangeGroupNameActivity;
import com.jalsatix.gulidaka.system.teacher.student.NewGroupActivity;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupManagementTest extends StudentsBase {

    /** Opens the group's student picker, flips the named students and finishes. */
    static void pick(Activity mgmt, RecyclerView rv, String group, String... names) {
        rowOf(rv, group).performClick();
        Activity pick = next(mgmt);
        ListView lv = view(pick, R.id.school_friend_member);
        until("roster", () -> lv.getChildCount() > 0);
        for (String name : names) {
            rowOf(lv, name).findViewById(R.id.checkbox).performClick();
        }
        pick.findViewById(R.id.tv_finish).performClick();
        untilToast("修改分组学生成功");
    }

    @Test
    public void groupIsCreatedRenamedFilledEmptiedAndDeleted() throws Exception {
        String[] s = seed();
        accept(s, 1, 2);
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        tab.findViewById(R.id.tv_group_management).performClick();
        Activity mgmt = next(main);
        mgmt.findViewById(R.id.rl_new_group).performClick();
        Activity add = next(mgmt);
        add.findViewById(R.id.tv_finish).performClick();
        untilToast("请输入新建组别的名称");
        ((EditText) view(add, R.id.et_new_group_name)).setText("一组");
        add.findViewById(R.id.tv_finish).performClick();
        untilToast("创建分组成功，您可以添加学生到该分组");
        assertTrue(add.isFinishing());
        RecyclerView rv = view(mgmt, R.id.rv_group_management);
        until("new group", () -> shows(rowOf(rv, "一组"), "0"));

        pick(mgmt, rv, "一组", "张三", "李四");
        until("two members", () -> shows(rowOf(rv, "一组"), "2"));

        mgmt.findViewById(R.id.tv_edit).performClick();
        Activity edit = next(mgmt);
        RecyclerView erv = view(edit, R.id.rv_group_management_edit);
        until("edit list", () -> erv.getChildCount() == 1);
        erv.getChildAt(0).findViewById(R.id.iv_edit_group_name).performClick();
        Activity rename = next(edit);
        ((EditText) view(rename, R.id.et_group_name)).setText("二组");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("修改分组名成功");
        assertTrue(rename.isFinishing() && edit.isFinishing());
        until("renamed", () -> shows(rowOf(rv, "二组"), "2"));

        pick(mgmt, rv, "二组", "张三");
        until("one member", () -> shows(rowOf(rv, "二组"), "1"));
        assertEquals(s[2], Grain.call("checkGrpStu", "g_id", group(s, 1)).getJSONArray("stuInfo").getJSONObject(0).getString("s_id"));

        mgmt.findViewById(R.id.tv_edit).performClick();
        Activity edit2 = next(mgmt);
        RecyclerView erv2 = view(edit2, R.id.rv_group_management_edit);
        until("edit list", () -> erv2.getChildCount() == 1);
        erv2.getChildAt(0).findViewById(R.id.iv_delete_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilToast("成功删除分组");
        until("deleted", () -> erv2.getChildCount() == 0);
        edit2.findViewById(R.id.iv_back).performClick();
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        until("tab reloaded", () -> groups(elv).equals("全部学生 2") && rv.getChildCount() == 0);
    }

    @Test
    public void groupNamesMustBeNonEmptyAndFree() throws Exception {
        String[] s = seed();
        Grain.call("creGrp", "t_id", s[0], "grp_name", "一组");
        Grain.call("creGrp", "t_id", s[0], "grp_name", "二组");
        startAs("1", s[0]);
        Activity add = open(new Intent(RuntimeEnvironment.getApplication(), NewGroupActivity.class));
        EditText name = view(add, R.id.et_new_group_name);
        name.setText(" 一组 ");
        add.findViewById(R.id.tv_finish).performClick();
        untilToast("分组已存在，请重新输入");
        assertEquals("", name.getText().toString());
        assertFalse(add.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeGroupNameActivity.class)
                .putExtra("group_id", group(s, 2)).putExtra("group_name", "二组");
        Activity rename = open(intent);
        EditText box = view(rename, R.id.et_group_name);
        box.setText(" ");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("请输入分组名称");
        box.setText("一组");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("分组名已存在");
        assertFalse(rename.isFinishing());
        box.setText("二组");
        rename.findViewById(R.id.tv_finish).performClick();
        assertTrue(rename.isFinishing());
        assertEquals("全部学生 一组 二组", names(s));
    }

    @Test
    public void aGroupKeepsAtLeastOneStudent() throws Exception {
        String[] s = seed();
        accept(s, 1);
        Grain.call("creGrp", "t_id", s[0], "grp_name", "一组");
        Grain.call("editGrpStu", "g_id", group(s, 1), "s_ids", s[1] + ";");
        Activity main = startAs("1", s[0]);
        studentsTab(main).findViewById(R.id.tv_group_management).performClick();
        Activity mgmt = next(main);
        RecyclerView rv = view(mgmt, R.id.rv_group_management);
        until("groups", () -> rowOf(rv, "一组") != null);
        rowOf(rv, "一组").performClick();
        Activity pick = next(mgmt);
        ListView lv = view(pick, R.id.school_friend_member);
        until("roster", () -> ((CheckBox) rowOf(lv, "张三").findViewById(R.id.checkbox)).isChecked());
        rowOf(lv, "张三").findViewById(R.id.checkbox).performClick();
        pick.findViewById(R.id.tv_finish).performClick();
        untilToast("请至少选择一位学生");
        assertFalse(pick.isFinishing());
        assertEquals(1, Grain.call("checkGrpStu", "g_id", group(s, 1)).getJSONArray("stuInfo").length());
    }

    static String names(String[] s) throws Exception {
        JSONArray groups = Grain.call("checkGrp", "t_id", s[0]).getJSONArray("grpInfo");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < groups.length(); i++) {
            b.append(i == 0 ? "" : " ").append(groups.getJSONObject(i).getString("g_name"));
        }
        return b.toString();
    }
}
