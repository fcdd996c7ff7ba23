package com.jalsatix.gulidaka.account;

import android.app.Activity;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SwitchAccountTest extends AppTestBase {

    @Test
    public void switchAccountReturnsToTheRoleChoice() throws Exception {
        // student "me" tab (MeFragment), teacher "me" tab (PersonalFragment)
        for (int[] role : new int[][]{{2, R.id.rl_switch_account}, {1, R.id.rl_change_account}}) {
            Activity host = startAs("" + role[0], Grain.user("" + role[0], Grain.phone(), "小明"));
            host.findViewById(R.id.rl_me).performClick();
            until("me tab", () -> host.findViewById(role[1]).isShown());
            host.findViewById(role[1]).performClick();
            assertEquals("0", PreferenceUtil.getString(host, "is_login"));
            assertTrue(host.isFinishing());
            Activity launcher = next(host);
            assertEquals(LauncherActivity.class, launcher.getClass());
            assertFalse(launcher.isFinishing());
            assertTrue(shows(launcher.getWindow().getDecorView(), "请选择您的身份"));
        }
    }
}
