package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;

import grain.Grain;

import static org.robolectric.Shadows.shadowOf;

public class TrialScratchTest extends ProfileBase {
    @Test
    public void trial() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        String pb = Grain.phone();
        String b = Grain.user("1", pb, "李老师");
        Activity host = startAs("2", s);
        host.findViewById(R.id.rl_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        host.findViewById(R.id.rl_teacher_management).performClick();
        Activity mgmt = next(host);
        until("empty", () -> mgmt.findViewById(R.id.tv_no_teacher).isShown());
        System.out.println("EMPTY " + text(mgmt, R.id.tv_no_teacher));
        mgmt.findViewById(R.id.rl_new_teacher).performClick();
        Activity nt = next(mgmt);
        nt.findViewById(R.id.rl_search).performClick();
        Activity search = next(nt);
        EditText et = view(search, R.id.et_search_teacher);
        et.setText(pb);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("found", () -> shows(search.getWindow().getDecorView(), "李老师"));
        ((RecyclerView) view(search, R.id.rv_search_teacher)).getChildAt(0).performClick();
        Activity detail = next(search);
        detail.findViewById(R.id.bt_add_teacher).performClick();
        Activity send = next(detail);
        send.findViewById(R.id.bt_send_application).performClick();
        System.out.println("EMPTYMSG toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) view(send, R.id.et_application_info)).setText("我是三班的小明");
        send.findViewById(R.id.bt_send_application).performClick();
        untilToast("发送申请成功");
        until("applying", () -> shows(nt.getWindow().getDecorView(), "正在申请"));
        // the teacher accepts on their phone
        Activity th = startAs("1", b);
        th.findViewById(R.id.rl_student).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        until("red point", () -> th.findViewById(R.id.rl_new_student) != null);
        th.findViewById(R.id.rl_new_student).performClick();
        Activity ns = next(th);
        until("applicant", () -> shows(ns.getWindow().getDecorView(), "我是三班的小明"));
        ns.findViewById(R.id.tv_receive).performClick();
        untilToast("成功添加学生");
        PreferenceUtil.setString(host, "identity", "2");
        PreferenceUtil.setString(host, "user_id", s);
        nt.finish();
        nt.findViewById(R.id.iv_back).performClick();
        mgmt.finish();
        host.findViewById(R.id.rl_teacher_management).performClick();
        Activity mgmt2 = next(host);
        until("linked", () -> shows(mgmt2.getWindow().getDecorView(), "李老师"));
        System.out.println("NOTEXT vis " + mgmt2.findViewById(R.id.tv_no_teacher).getVisibility());
        // search again: already linked
        mgmt2.findViewById(R.id.rl_new_teacher).performClick();
        Activity nt2 = next(mgmt2);
        until("added", () -> shows(nt2.getWindow().getDecorView(), "已添加"));
        nt2.findViewById(R.id.rl_search).performClick();
        Activity search2 = next(nt2);
        EditText et2 = view(search2, R.id.et_search_teacher);
        et2.setText(pb);
        et2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("found2", () -> shows(search2.getWindow().getDecorView(), "李老师"));
        ((RecyclerView) view(search2, R.id.rv_search_teacher)).getChildAt(0).performClick();
        Activity info = next(search2);
        System.out.println("OPENED " + info.getClass().getSimpleName());
        until("info", () -> "李老师".equals(text(info, R.id.tv_teacher_name)));
        info.findViewById(R.id.rl_more).performClick();
        popup(R.id.bt_delete_teacher).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        untilToast("删除老师成功！");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("AFTER rows " + ((RecyclerView) view(mgmt2, R.id.rv_teacher_management)).getAdapter().getItemCount() + " empty shown " + mgmt2.findViewById(R.id.tv_no_teacher).getVisibility());
    }
}
