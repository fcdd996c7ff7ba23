package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TeachersTest extends ProfileBase {

    static void search(Activity a, String phone) {
        EditText et = view(a, R.id.et_search_teacher);
        et.setText(phone);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = view(a, id);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    @Test
    public void studentAddsAndRemovesTeachers() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        String a = Grain.user("1", Grain.phone(), "王老师");
        String pb = Grain.phone();
        String b = Grain.user("1", pb, "李老师");
        Grain.link(a, s);
        Grain.task(a, "练琴", "1", java.time.LocalDate.now().plusDays(3).toString(), s);
        Activity host = startAs("2", s);
        host.findViewById(R.id.rl_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        host.findViewById(R.id.rl_teacher_management).performClick();
        Activity mgmt = next(host);
        until("list", () -> shows(mgmt.getWindow().getDecorView(), "王老师"));
        mgmt.findViewById(R.id.rl_new_teacher).performClick();
        Activity nt = next(mgmt);
        until("applies", () -> shows(nt.getWindow().getDecorView(), "已添加"));
        nt.findViewById(R.id.rl_search).performClick();
        Activity search = next(nt);
        search(search, "13999999999");
        until("not found", () -> "该老师不存在！".equals(text(search, R.id.tv_teacher_not_found)) && search.findViewById(R.id.tv_teacher_not_found).isShown());
        search(search, pb);
        until("found", () -> shows(search.getWindow().getDecorView(), "李老师"));
        RecyclerView rv = view(search, R.id.rv_search_teacher);
        rv.getChildAt(0).performClick();
        Activity detail = next(search);
        System.out.println("DETAIL " + text(detail, R.id.tv_teacher_name));
        detail.findViewById(R.id.bt_add_teacher).performClick();
        Activity send = next(detail);
        ((EditText) view(send, R.id.et_application_info)).setText("我是三班的小明");
        send.findViewById(R.id.bt_send_application).performClick();
        untilToast("发送申请成功");
        until("applying", () -> shows(nt.getWindow().getDecorView(), "正在申请"));
        Grain.call("handleApply", "t_id", b, "s_id", s);
        mgmt.finish();
        host.findViewById(R.id.rl_teacher_management).performClick();
        Activity mgmt2 = next(host);
        until("both", () -> shows(mgmt2.getWindow().getDecorView(), "王老师") && shows(mgmt2.getWindow().getDecorView(), "李老师"));
        RecyclerView rows = view(mgmt2, R.id.rv_teacher_management);
        rows.getChildAt(0).performClick();
        Activity info = next(mgmt2);
        until("info", () -> "王老师".equals(text(info, R.id.tv_teacher_name)));
        System.out.println("INFO " + text(info, R.id.tv_teacher_phone_number) + text(info, R.id.tv_teacher_birthday) + text(info, R.id.tv_teacher_info));
        info.findViewById(R.id.bt_view_task).performClick();
        Activity tasks = next(info);
        until("tasks", () -> shows(tasks.getWindow().getDecorView(), "练琴"));
        info.findViewById(R.id.rl_more).performClick();
        popup(R.id.bt_delete_teacher).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilToast("删除老师成功！");
        until("removed", () -> !shows(mgmt2.getWindow().getDecorView(), "王老师"));
        System.out.println("LEFT " + rows.getAdapter().getItemCount() + " " + Grain.call("checkTchList", "s_id", s));
    }
}
