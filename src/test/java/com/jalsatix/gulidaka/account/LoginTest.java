/*
 * Drives the login and account-switch screens against the in-process test server from AppTestBase.
 * Each test registers a user with a fresh phone number through Grain. It then clicks through the
 * real activities and waits for the asynchronous server answers with until and untilToast. The
 * checks cover the toasts for a wrong password and an unknown phone, the preferences saved by a
 * login, the main screen opened for each identity, and the return to the launcher's role choice.
 */
package com.jalsatix.gulidaka.account;

import android.app.Activity;
import android.widget.EditText;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.account.RegisterActitivy;
import com.jalsatix.gulidaka.system.main.StudentMainActivity;
import com.jalsatix.gulidaka.system.main.TeacherMainActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import grain.Grain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in and switch account. */
public class LoginTest extends AppTestBase {

    @Test
    public void teacherLogsInFromTheLauncher() throws Exception {
        // A fresh phone number per test keeps users from different tests and runs apart on the
        // shared server.
        String phone = Grain.phone();
        String id = Grain.user("1", phone, "王老师");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.bt_launcher_teacher).performClick();
        Activity login = next(launcher);
        assertEquals("老师登录", text(login, R.id.tv_login_identity));
        login.findViewById(R.id.tv_to_register).performClick();
        // This consumes the register intent, so the later next(login) sees the main screen started
        // by a successful login.
        assertEquals(RegisterActitivy.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        logIn(login, phone, "654321");
        // Wrong password "654321" against the user's accepted "123456": the server answer arrives
        // as this toast.
        untilToast("密码错误");
        logIn(login, phone, "123456");
        // The login activity finishes only after the server answer comes back, so the test waits
        // instead of checking right away.
        until("login", login::isFinishing);
        assertEquals(id, PreferenceUtil.getString(login, "user_id"));
        assertEquals("1", PreferenceUtil.getString(login, "identity"));
        assertEquals("1", PreferenceUtil.getString(login, "is_login"));
        assertEquals(TeacherMainActivity.class, next(login).getClass());
        // A successful login also closes the launcher that opened the login screen.
        until("launcher closed", launcher::isFinishing);
    }

    @Test
    public void unknownPhoneIsToldAndStudentOpensTheStudentHost() throws Exception {
        String phone = Grain.phone();
        String id = Grain.user("2", phone, "小明");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.bt_launcher_student).performClick();
        Activity login = next(launcher);
        assertEquals("学生登录", text(login, R.id.tv_login_identity));
        // A second fresh phone number has no user on the server, which produces the
        // unregistered-phone toast.
        logIn(login, Grain.phone(), "123456");
        untilToast("该手机号未注册");
        logIn(login, phone, "123456");
        until("login", login::isFinishing);
        assertEquals(id, PreferenceUtil.getString(login, "user_id"));
        assertEquals("2", PreferenceUtil.getString(login, "identity"));
        assertEquals(StudentMainActivity.class, next(login).getClass());
    }

    @Test
    public void switchAccountReturnsToTheRoleChoice() throws Exception {
        // the "me" tabs: MeFragment (student), PersonalFragment (teacher)
        for (int[] role : new int[][]{{2, R.id.rl_switch_account}, {1, R.id.rl_change_account}}) {
            // startAs saves a logged-in state, so the launcher goes straight to the role's main
            // screen.
            Activity host = startAs("" + role[0], Grain.user("" + role[0], Grain.phone(), "小明"));
            host.findViewById(R.id.rl_me).performClick();
            // The me tab's fragment shows its rows only after the tab switch, so the test waits
            // until the row is shown.
            until("me tab", () -> host.findViewById(role[1]).isShown());
            host.findViewById(role[1]).performClick();
            // Switching account clears is_login before the main screen finishes; the launcher
            // reads that and stays on the role choice.
            assertEquals("0", PreferenceUtil.getString(host, "is_login"));
            assertTrue(host.isFinishing());
            Activity launcher = next(host);
            assertEquals(LauncherActivity.class, launcher.getClass());
            assertFalse(launcher.isFinishing());
            assertTrue(shows(launcher.getWindow().getDecorView(), "请选择您的身份"));
        }
    }

    /**
     * Fills both fields and clicks login; the result comes back asynchronously, so callers must
     * wait with until or untilToast.
     */
    static void logIn(Activity login, String phone, String password) {
        ((EditText) view(login, R.id.et_login_phone)).setText(phone);
        ((EditText) view(login, R.id.et_login_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }
}
