package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditProfileTest extends ProfileBase {

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static void type(Activity edit, int row, String value) {
        edit.findViewById(row).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(d.getWindow().getDecorView()).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void studentEditsEveryField() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        Activity host = startAs("2", s);
        host.findViewById(R.id.rl_task_pad).performClick();
        host.findViewById(R.id.rl_me).performClick();
        until("profile", () -> "小明".equals(text(host, R.id.tv_user_name)));
        host.findViewById(R.id.rl_edit_data).performClick();
        Activity edit = next(host);
        until("loaded", () -> "小明".equals(text(edit, R.id.tv_edit_name)));
        System.out.println("LOADED " + text(edit, R.id.tv_edit_sex) + text(edit, R.id.tv_edit_birthday) + text(edit, R.id.tv_edit_signature) + text(edit, R.id.tv_edit_info));
        type(edit, R.id.rl_edit_name, "小红");
        until("name", () -> "小红".equals(text(host, R.id.tv_user_name)));
        System.out.println("BOARD " + ((android.widget.TextView) boardHeader(host).findViewById(R.id.tv_name)).getText());
        edit.findViewById(R.id.rl_edit_sex).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, 1, 1);
        until("sex", () -> "女".equals(text(edit, R.id.tv_edit_sex)));
        System.out.println("GENDER vis " + host.findViewById(R.id.iv_user_gender).getVisibility() + " " + PreferenceUtil.getString(host, "student_gender"));
        edit.findViewById(R.id.rl_edit_birthday).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("date");
        ((DatePicker) f.getDialog().findViewById(R.id.dp_birthday)).updateDate(2008, 4, 6);
        f.getDialog().findViewById(R.id.bt_date_accept).performClick();
        until("birthday", () -> "2008-05-06".equals(text(edit, R.id.tv_edit_birthday)));
        type(edit, R.id.rl_edit_signature, "加油");
        until("sign", () -> "加油".equals(text(host, R.id.tv_user_signature)));
        type(edit, R.id.rl_edit_info, "三年级");
        until("info", () -> "三年级".equals(text(edit, R.id.tv_edit_info)));
        edit.findViewById(R.id.rl_edit_head).performClick();
        cropPicture(edit, R.id.bt_delete_from_group, jpeg());
        until("head", () -> glided(host.findViewById(R.id.iv_user_head)).startsWith("pic/head/thumbnail/1"));
        System.out.println("HEAD board " + glided(boardHeader(host).findViewById(R.id.iv_task_pad_head)) + " " + PreferenceUtil.getString(host, "student_head_url"));
        type(edit, R.id.rl_edit_name, " ");
        untilToast("修改失败");
        System.out.println("GRAIN " + Grain.call("checkStuInf", "s_id", s));
    }
}
