package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.view.View;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfilePageTest extends ProfileBase {

    @Test
    public void studentSeesProfileAndChangesCover() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        Grain.call("editStuGender", "s_id", s, "gender", "2");
        Grain.call("editStuSign", "s_id", s, "signature", "天天练琴");
        Activity host = startAs("2", s);
        host.findViewById(R.id.rl_task_pad).performClick();
        host.findViewById(R.id.rl_me).performClick();
        until("profile", () -> "小明".equals(text(host, R.id.tv_user_name)));
        System.out.println("SIGN " + text(host, R.id.tv_user_signature) + " head " + glided(host.findViewById(R.id.iv_user_head)));
        System.out.println("PREF " + PreferenceUtil.getString(host, "student_name") + PreferenceUtil.getString(host, "student_head_url"));
        host.findViewById(R.id.iv_user_background).performClick();
        cropPicture(host, R.id.bt_delete_student, jpeg());
        until("cover", () -> PreferenceUtil.getString(host, "student_bg_url").contains("pic/home/thumbnail/") && !PreferenceUtil.getString(host, "student_bg_url").contains("default"));
        System.out.println("COVER " + glided(host.findViewById(R.id.iv_user_background)) + " board " + glided(boardHeader(host).findViewById(R.id.iv_task_pad_background)));
        System.out.println("GRAIN " + Grain.call("checkStuInf", "s_id", s));
        host.findViewById(R.id.iv_user_head).performClick();
        Activity image = next(host);
        System.out.println("IMAGE " + image.getIntent().getExtras() + " " + glided(image.findViewById(R.id.iv_photo)));
    }
}
