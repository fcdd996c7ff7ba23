package com.jalsatix.gulidaka.account;

import android.app.Activity;
import android.content.Intent;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.account.LoginActivity;
import com.jalsatix.gulidaka.system.main.StudentMainActivity;
import com.jalsatix.gulidaka.system.main.TeacherMainActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTestBase {

    @Test
    public void userPicksRoleThenReturnsLoggedIn() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.bt_launcher_student).performClick();
        assertEquals("2", PreferenceUtil.getString(launcher, "identity"));
        assertEquals(LoginActivity.class.getName(), started(launcher));
        launcher.findViewById(R.id.bt_launcher_teacher).performClick();
        assertEquals("1", PreferenceUtil.getString(launcher, "identity"));
        assertEquals(LoginActivity.class.getName(), started(launcher));
        // as a login leaves it
        PreferenceUtil.setString(launcher, "user_id", "7");
        PreferenceUtil.setString(launcher, "is_login", "1");
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(TeacherMainActivity.class.getName(), started(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loginStateDecidesTheFirstScreen() {
        set("2", "7", "1");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(StudentMainActivity.class.getName(), started(launcher));
        for (String[] state : new String[][]{{"", "1"}, {"7", "0"}}) {
            set("2", state[0], state[1]);
            launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            assertNull(shadowOf(launcher).getNextStartedActivity());
            assertFalse(launcher.isFinishing());
            assertTrue(shows(launcher.getWindow().getDecorView(), "请选择您的身份"));
        }
    }

    private static void set(String identity, String userId, String isLogin) {
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "identity", identity);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "user_id", userId);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "is_login", isLogin);
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
