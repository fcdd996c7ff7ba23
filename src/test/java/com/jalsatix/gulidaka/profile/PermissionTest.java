package com.jalsatix.gulidaka.profile;

import android.app.Activity;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PermissionTest extends ProfileBase {

    static Activity permissions(Activity host) {
        host.findViewById(R.id.rl_permission_setting).performClick();
        return next(host);
    }

    static boolean showsPublic(Activity a) {
        return a.findViewById(R.id.iv_access_public).isShown() && !a.findViewById(R.id.iv_access_private).isShown();
    }

    @Test
    public void studentMakesResultsPrivate() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        Activity host = profile("2", s);
        Activity setting = permissions(host);
        until("public shown", () -> showsPublic(setting));
        setting.findViewById(R.id.rl_access_private).performClick();
        assertTrue(setting.findViewById(R.id.iv_access_private).isShown());
        untilToast("任务板只有老师可以查看");
        setting.findViewById(R.id.tv_confirm).performClick();
        untilToast("修改成功!");
        assertTrue(setting.isFinishing());
        assertEquals("0", Grain.call("checkAccess", "s_id", s).getString("msg"));
        Activity again = permissions(host);
        until("private shown", () -> again.findViewById(R.id.iv_access_private).isShown() && !again.findViewById(R.id.iv_access_public).isShown());
    }

    /** checkAccess "-1": the toast and public shown; setAccess refused: the screen stays. */
    @Test
    public void unknownStudentSeesPublicAndCannotSave() throws Exception {
        Activity setting = permissions(profile("2", "no-such-student"));
        untilToast("该学生不存在！");
        assertTrue(showsPublic(setting));
        setting.findViewById(R.id.tv_confirm).performClick();
        untilToast("修改失败!");
        assertFalse(setting.isFinishing());
        setting.findViewById(R.id.tv_cancel).performClick();
        assertTrue(setting.isFinishing());
    }
}
