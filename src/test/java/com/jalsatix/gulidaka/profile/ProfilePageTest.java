/*
 * Checks the student profile page. Fields set on the server before launch must show on the page
 * and be cached in preferences, and a new cover must reach the page, the board header, the server
 * and the cache. Tapping the head opens the full image, which closes on tap. A second test runs
 * the same steps for an unknown student id and expects a failure toast at each step.
 */
package com.jalsatix.gulidaka.profile;

import android.app.Activity;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfilePageTest extends ProfileBase {

    /**
     * Role "1" reads a teacher's home_pic through checkTchInf; any other role reads a student's
     * through checkStuInf.
     */
    static String cover(String identity, String id) throws Exception {
        return identity.equals("1") ? Grain.call("checkTchInf", "t_id", id).getJSONObject("tchInfo").getString("home_pic")
                : Grain.call("checkStuInf", "s_id", id).getJSONObject("stuInfo").getString("home_pic");
    }

    @Test
    public void studentSeesProfileChangesCoverAndOpensHead() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        // Gender "2" is expected to show the sex_woman icon.
        Grain.call("editStuGender", "s_id", s, "gender", "2");
        Grain.call("editStuSign", "s_id", s, "signature", "天天练琴");
        Activity host = profile("2", s);
        until("profile", () -> "小明".equals(text(host, R.id.tv_user_name)) && "天天练琴".equals(text(host, R.id.tv_user_signature)));
        assertEquals(R.mipmap.sex_woman, icon(host, R.id.iv_user_gender));
        assertEquals("小明|2|天天练琴", PreferenceUtil.getString(host, "student_name") + "|"
                + PreferenceUtil.getString(host, "student_gender") + "|" + PreferenceUtil.getString(host, "student_sign"));

        // Gallery path with a JPEG; cover() is read again in each clause, so each comparison uses
        // the current server value.
        picture(host, R.id.iv_user_background, false, jpeg());
        until("cover on page, board and cache", () -> cover("2", s).contains("/thumbnail/1")
                && cover("2", s).equals(glided(host.findViewById(R.id.iv_user_background)))
                && cover("2", s).equals(glided(boardHeader(host).findViewById(R.id.iv_task_pad_background)))
                && cover("2", s).equals(PreferenceUtil.getString(host, "student_bg_url")));

        host.findViewById(R.id.iv_user_head).performClick();
        Activity image = next(host);
        assertEquals(ImageViewActivity.class, image.getClass());
        // The full image shows the original head picture, not a thumbnail.
        assertEquals("pic/head/original/default.jpg", glided(image.findViewById(R.id.iv_photo)));
        image.findViewById(R.id.iv_photo).performClick();
        assertTrue(image.isFinishing());
    }

    /** An unknown student: the cached page stays, each step of a cover save can fail, board privacy is refused. */
    @Test
    public void unknownStudentIsRefused() throws Exception {
        // A cached name set before launch; with an unknown id the page must keep it after the load
        // fails.
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "student_name", "旧名");
        Activity host = profile("2", "no-such-student");
        untilToast("系统出现错误");
        assertEquals("旧名", text(host, R.id.tv_user_name));
        picture(host, R.id.iv_user_background, false, jpeg());
        untilToast("修改封面失败");
        // Zero bytes leave an empty crop file and null leaves none, each with its own toast, and
        // the cover preference stays empty throughout.
        picture(host, R.id.iv_user_background, false, new byte[0]);
        untilToast("修改失败");
        picture(host, R.id.iv_user_background, false, null);
        untilToast("截图失败");
        assertEquals("", PreferenceUtil.getString(host, "student_bg_url"));

        Activity setting = PermissionTest.permissions(host);
        untilToast("该学生不存在！");
        assertTrue(PermissionTest.marks(setting, true));
        setting.findViewById(R.id.tv_confirm).performClick();
        untilToast("修改失败!");
        assertFalse(setting.isFinishing());
    }
}
