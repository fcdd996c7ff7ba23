/*
 * Checks how LauncherActivity chooses its first screen from the saved preferences. A tap on a role
 * saves the identity and opens login. A complete saved login opens the matching main screen and
 * finishes the launcher. Any other saved state leaves the role choice showing.
 */
package com.jalsatix.gulidaka.account;

import android.app.Activity;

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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTestBase {

    @Test
    public void userPicksRoleThenReturnsLoggedIn() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Student runs first and teacher last, so the saved identity ends as "1"; this is why the
        // relaunch below expects TeacherMainActivity.
        for (int[] role : new int[][]{{2, R.id.bt_launcher_student}, {1, R.id.bt_launcher_teacher}}) {
            launcher.findViewById(role[1]).performClick();
            assertEquals("" + role[0], PreferenceUtil.getString(launcher, "identity"));
            assertEquals(LoginActivity.class.getName(), started(launcher));
        }
        // as a login leaves it
        PreferenceUtil.setString(launcher, "user_id", "7");
        PreferenceUtil.setString(launcher, "is_login", "1");
        // A new launcher is built because the first one made its choice when it was created; the
        // new one reads the preferences written just above.
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(TeacherMainActivity.class.getName(), started(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loginStateDecidesTheFirstScreen() {
        // identity, user_id, is_login; then the screen opened, or none (the role choice stays)
        for (Object[] state : new Object[][]{{"2", "7", "1", StudentMainActivity.class.getName()}, {"2", "", "1", null}, {"1", "7", "0", null}}) {
            PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "identity", (String) state[0]);
            PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "user_id", (String) state[1]);
            PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "is_login", (String) state[2]);
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            assertEquals(state[3], started(launcher));
            assertEquals(state[3] != null, launcher.isFinishing());
            // The role-choice prompt must be visible exactly when no main screen was started.
            assertEquals(state[3] == null, shows(launcher.getWindow().getDecorView(), "请选择您的身份"));
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reports the next started
     * activity, or null when none is left.
     */
    private static String started(Activity from) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
