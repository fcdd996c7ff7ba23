package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.view.View;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfilePageTest extends ProfileBase {

    @Test
    public void studentSeesProfileChangesCoverAndOpensHead() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        Grain.call("editStuGender", "s_id", s, "gender", "2");
        Grain.call("editStuSign", "s_id", s, "signature", "天天练琴");
        Activity host = profile("2", s);
        until("profile", () -> "小明".equals(text(host, R.id.tv_user_name)));
        assertEquals("天天练琴", text(host, R.id.tv_user_signature));
        assertEquals(R.mipmap.sex_woman, icon(host, R.id.iv_user_gender));
        assertEquals("小明|2|天天练琴", PreferenceUtil.getString(host, "student_name") + "|"
                + PreferenceUtil.getString(host, "student_gender") + "|" + PreferenceUtil.getString(host, "student_sign"));

        host.findViewById(R.id.iv_user_background).performClick();
        cropPicture(host, R.id.bt_delete_student, jpeg());
        until("cover saved", () -> Grain.call("checkStuInf", "s_id", s).getJSONObject("stuInfo").getString("home_pic").contains("/thumbnail/1"));
        String cover = Grain.call("checkStuInf", "s_id", s).getJSONObject("stuInfo").getString("home_pic");
        until("cover shown", () -> cover.equals(glided(host.findViewById(R.id.iv_user_background))));
        assertEquals(cover, PreferenceUtil.getString(host, "student_bg_url"));
        assertEquals(cover, glided(boardHeader(host).findViewById(R.id.iv_task_pad_background)));

        host.findViewById(R.id.iv_user_head).performClick();
        Activity image = next(host);
        assertEquals(ImageViewActivity.class, image.getClass());
        assertEquals("pic/head/original/default.jpg", glided(image.findViewById(R.id.iv_photo)));
        HttpURLConnection get = (HttpURLConnection) new URL(Constant.URL.BASE_URL + "pic/head/original/default.jpg").openConnection();
        assertEquals(200, get.getResponseCode());
        image.findViewById(R.id.iv_photo).performClick();
        assertTrue(image.isFinishing());
    }

    /** PersonalFragment: gender "0" hides the icon, an unset signature shows empty; a cover shot with the camera. */
    @Test
    public void teacherPageHidesUnsetFieldsAndTakesShotCover() throws Exception {
        String t = Grain.user("1", Grain.phone(), "王老师");
        Activity host = profile("1", t);
        until("profile", () -> "王老师".equals(text(host, R.id.tv_user_name)));
        assertEquals(View.INVISIBLE, host.findViewById(R.id.iv_user_gender).getVisibility());
        assertEquals("", text(host, R.id.tv_user_signature));
        assertEquals("pic/head/thumbnail/default.jpg", PreferenceUtil.getString(host, "teacher_head_url"));

        host.findViewById(R.id.iv_user_background).performClick();
        cropPicture(host, R.id.bt_delete_from_group, jpeg());
        until("cover", () -> PreferenceUtil.getString(host, "teacher_bg_url").contains("/thumbnail/1"));
        String cover = Grain.call("checkTchInf", "t_id", t).getJSONObject("tchInfo").getString("home_pic");
        assertEquals(cover, PreferenceUtil.getString(host, "teacher_bg_url"));
        assertEquals(cover, glided(boardHeader(host).findViewById(R.id.iv_task_pad_background)));
    }

    /** An unknown student keeps the cached page; each step of a cover save can fail (S18: the cover toast). */
    @Test
    public void coverSaveFailures() throws Exception {
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "student_name", "旧名");
        Activity host = profile("2", "no-such-student");
        untilToast("系统出现错误");
        assertEquals("旧名", text(host, R.id.tv_user_name));

        host.findViewById(R.id.iv_user_background).performClick();
        cropPicture(host, R.id.bt_delete_student, jpeg());
        untilToast("修改封面失败");
        host.findViewById(R.id.iv_user_background).performClick();
        cropPicture(host, R.id.bt_delete_student, new byte[0]);
        untilToast("修改失败");
        host.findViewById(R.id.iv_user_background).performClick();
        cropPicture(host, R.id.bt_delete_student, null);
        untilToast("截图失败");
        assertFalse(PreferenceUtil.getString(host, "student_bg_url").contains("/thumbnail/1"));
    }
}
