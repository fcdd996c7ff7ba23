package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.teacher.student.ReleaseTaskActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScratchNewUserTest extends StudentsBase {

    @Test
    public void newUser() throws Exception {
        String[] s = seed();
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        until("dot", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE);
        elv.performItemClick(row(elv, 0), 0, 0);
        tab.findViewById(R.id.rl_new_student).performClick();
        Activity apps = next(main);
        RecyclerView rv = view(apps, R.id.rv_new_student);
        until("apps", () -> rv.getChildCount() == 3);
        rowOf(rv, "张三").findViewById(R.id.tv_receive).performClick();
        untilToast("成功添加学生");
        rowOf(rv, "王五").findViewById(R.id.tv_receive).performClick();
        until("2", () -> groups(elv).equals("全部学生 2"));
        rowOf(rv, "李四").performLongClick();
        popup().findViewById(R.id.bt_delete_record).performClick();
        untilToast("删除成功");
        apps.findViewById(R.id.iv_back).performClick();
        until("dot gone", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.GONE);
        System.out.println("DBG expanded rows " + elv.getChildCount() + " " + shows(elv, "王五"));

        tab.findViewById(R.id.tv_group_management).performClick();
        Activity mgmt = next(main);
        RecyclerView mrv = view(mgmt, R.id.rv_group_management);
        for (String name : new String[]{"一组", "二组"}) {
            mgmt.findViewById(R.id.rl_new_group).performClick();
            Activity add = next(mgmt);
            add.findViewById(R.id.tv_finish).performClick();
            untilToast("请输入新建组别的名称");
            ((EditText) view(add, R.id.et_new_group_name)).setText(name);
            add.findViewById(R.id.tv_finish).performClick();
            untilToast("创建分组成功，您可以添加学生到该分组");
        }
        until("2 groups", () -> mrv.getChildCount() == 2);
        mgmt.findViewById(R.id.tv_edit).performClick();
        Activity edit = next(mgmt);
        RecyclerView erv = view(edit, R.id.rv_group_management_edit);
        until("edit", () -> erv.getChildCount() == 2);
        rowOf(erv, "一组").findViewById(R.id.iv_edit_group_name).performClick();
        Activity rename = next(edit);
        ((EditText) view(rename, R.id.et_group_name)).setText("钢琴组");
        rename.findViewById(R.id.tv_finish).performClick();
        untilToast("修改分组名成功");
        until("renamed", () -> rowOf(mrv, "钢琴组") != null);
        for (String[] p : new String[][]{{"钢琴组", "张三"}, {"二组", "王五"}, {"二组", "张三"}}) {
            rowOf(mrv, p[0]).performClick();
            Activity pick = next(mgmt);
            ListView lv = view(pick, R.id.school_friend_member);
            until("roster", () -> lv.getChildCount() == 2);
            rowOf(lv, p[1]).findViewById(R.id.checkbox).performClick();
            pick.findViewById(R.id.tv_finish).performClick();
            untilToast("修改分组学生成功");
        }
        until("counts", () -> groups(elv).equals("全部学生 2 钢琴组 1 二组 2"));
        mgmt.findViewById(R.id.iv_back).performClick();
        System.out.println("DBG " + groups(elv) + " rows " + elv.getChildCount() + " expanded0 " + elv.isGroupExpanded(0));
        // long press second group while first expanded
        int flat = 3;
        elv.getOnItemLongClickListener().onItemLongClick(elv, row(elv, flat), flat, 0);
        popup().findViewById(R.id.bt_release_task).performClick();
        until("release", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent it = shadowOf(main).getNextStartedActivity();
        System.out.println("DBG release " + it.getComponent().getClassName() + " " + it.getStringExtra("student_name"));
        Activity rel = open(it);
        System.out.println("DBG release opened " + rel);
        // delete student 王五 from all students
        rowOf(elv, "王五").performClick();
        Activity detail = next(main);
        until("profile", () -> text(detail, R.id.tv_name).equals("王五"));
        detail.findViewById(R.id.rl_more).performClick();
        popup().findViewById(R.id.bt_delete_student).performClick();
        confirm();
        untilToast("成功删除该学生");
        until("after delete", () -> groups(elv).equals("全部学生 1 钢琴组 1 二组 1"));
        // delete a group
        tab.findViewById(R.id.tv_group_management).performClick();
        Activity mgmt2 = next(main);
        mgmt2.findViewById(R.id.tv_edit).performClick();
        Activity edit2 = next(mgmt2);
        RecyclerView erv2 = view(edit2, R.id.rv_group_management_edit);
        until("edit2", () -> erv2.getChildCount() == 2);
        rowOf(erv2, "二组").findViewById(R.id.iv_delete_group).performClick();
        confirm();
        untilToast("成功删除分组");
        edit2.findViewById(R.id.iv_back).performClick();
        until("final", () -> groups(elv).equals("全部学生 1 钢琴组 1"));
        System.out.println("DBG final " + groups(elv) + " rows " + elv.getChildCount());
    }
}
