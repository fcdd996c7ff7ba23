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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void teacherLogsInFromTheLauncher() throws Exception {
        String phone = Grain.phone();
        String id = Grain.user("1", phone, "王老师");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.bt_launcher_teacher).performClick();
        Activity login = next(launcher);
        assertEquals("老师登录", text(login, R.id.tv_login_identity));
        login.findViewById(R.id.tv_to_register).performClick();
        assertEquals(RegisterActitivy.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ((EditText) view(login, R.id.et_login_phone)).setText(phone);
        ((EditText) view(login, R.id.et_login_password)).setText("654321");
        login.findViewById(R.id.bt_login).performClick();
        untilToast("密码错误");
        ((EditText) view(login, R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        until("login", login::isFinishing);
        assertEquals(id, PreferenceUtil.getString(login, "user_id"));
        assertEquals("1", PreferenceUtil.getString(login, "identity"));
        assertEquals("1", PreferenceUtil.getString(login, "is_login"));
        Activity main = next(login);
        assertEquals(TeacherMainActivity.class, main.getClass());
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
        ((EditText) view(login, R.id.et_login_phone)).setText(Grain.phone());
        ((EditText) view(login, R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        untilToast("该手机号未注册");
        ((EditText) view(login, R.id.et_login_phone)).setText(phone);
        login.findViewById(R.id.bt_login).performClick();
        until("login", login::isFinishing);
        assertEquals(id, PreferenceUtil.getString(login, "user_id"));
        assertEquals("2", PreferenceUtil.getString(login, "identity"));
        assertEquals(StudentMainActivity.class, next(login).getClass());
    }
}
