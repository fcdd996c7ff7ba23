/*
 * Drives the account screens end to end through Robolectric: the launcher's role buttons, the
 * register form, then login and the role's main screen. The server used by these tests prints each
 * captcha text and SMS code to standard output. The test therefore copies every printed line into
 * a list and reads the newest matching one back when it must type it. Every form step goes through
 * one helper that fills all four fields, clears recorded toasts, taps a button and waits for the
 * expected toast. This way a toast from an earlier tap cannot satisfy a later check.
 */
package com.jalsatix.gulidaka.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.account.LoginActivity;
import com.jalsatix.gulidaka.system.account.RegisterCodeTimerService;
import com.jalsatix.gulidaka.system.main.StudentMainActivity;
import com.jalsatix.gulidaka.system.main.TeacherMainActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import grain.Grain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    /** What the stand-in prints: "Captcha: <text>" and "SMS to <phone>: <code>". */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * The stream in place before each test; it is put back afterwards so the capturing stream does
     * not outlive the test.
     */
    private PrintStream realOut;

    @Before
    public void readStandardOutput() {
        realOut = System.out;
        // println(String) is the only override, so text written through print or other println
        // overloads is not recorded; each recorded line still goes on to the saved stream.
        System.setOut(new PrintStream(realOut, true) {
            @Override
            public void println(String x) {
                lines.add(x);
                super.println(x);
            }
        });
    }

    @After
    public void restoreStandardOutput() {
        System.setOut(realOut);
    }

    @Test
    public void teacherAndStudentRegister() {
        // The same flow runs once per role: "1" taps the teacher button and must end on the
        // teacher main screen, "2" the student one.
        for (String role : new String[]{"1", "2"}) {
            Activity register = registerScreen(role);
            String first = captcha(register);
            String captcha = renew(register);
            // The renewed picture must carry a different text, or the refusal of the old text
            // below would check nothing.
            assertNotEquals(first, captcha);
            String phone = Grain.phone();
            // Only the teacher round checks that the replaced picture's text now gets the captcha
            // error toast.
            if (role.equals("1")) {
                answer(register, R.id.tv_sms_code, phone, "123456", first, "", "图片验证码错误");
            }
            TextView getCode = view(register, R.id.tv_sms_code);
            // A null toast means no toast is awaited; success shows instead as the get-code button
            // turning unclickable.
            answer(register, R.id.tv_sms_code, phone, "123456", captcha, "", null);
            until("code sent", () -> !getCode.isClickable());
            // the countdown service, run as the system would
            Intent timer = shadowOf(register).getNextStartedService();
            // Robolectric records started services without running them, so the countdown service
            // is built and given its start command by hand.
            assertEquals(RegisterCodeTimerService.class.getName(), timer.getComponent().getClassName());
            Robolectric.buildService(RegisterCodeTimerService.class, timer).create().startCommand(0, 1);
            // Fifty-eight seconds of main-looper time leave the label on its last second, still
            // locked; one more second ends the countdown and restores both label and click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
            assertEquals("1s", getCode.getText().toString());
            assertFalse(getCode.isClickable());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("获取验证码", getCode.getText().toString());
            assertTrue(getCode.isClickable());
            // The code is read from the newest printed line for this phone, so only this round's
            // code is typed.
            answer(register, R.id.bt_register, phone, "123456", captcha, printed("SMS to " + phone + ": "), "注册成功");
            Activity login = next(register);
            assertEquals(LoginActivity.class, login.getClass());
            LoginTest.logIn(login, phone, "123456");
            until("login", login::isFinishing);
            assertEquals(role.equals("1") ? TeacherMainActivity.class : StudentMainActivity.class, next(login).getClass());
            // The next round starts from the launcher again, so this round's login flag is cleared
            // first.
            PreferenceUtil.setString(login, "is_login", "0"); // as "switch account" leaves it
        }
    }

    @Test
    public void inputIsCheckedBeforeSending() {
        Activity register = registerScreen("1");
        EditText password = view(register, R.id.et_passwd);
        // The password field drops the Chinese character as it is entered and keeps only "abc".
        password.setText("abc中");
        assertEquals("abc", password.getText().toString());
        String phone = Grain.phone();
        // Each tap changes one field of an otherwise valid form so that exactly that check
        // answers; the ten-digit phone gets different toasts from the get-code button and from the
        // register button.
        answer(register, R.id.tv_sms_code, "1380000000", "123456", "AB12", "", "请输入正确的手机号码");
        answer(register, R.id.tv_sms_code, phone, "12345", "AB12", "", "密码至少为6位");
        answer(register, R.id.tv_sms_code, phone, "123456", "", "", "请填写图片验证码");
        answer(register, R.id.bt_register, "1380000000", "123456", "AB12", "123456", "请将手机号码输入完整");
        answer(register, R.id.bt_register, phone, "123456", "AB12", "", "请填写短信验证码");
        // no code was sent to this phone
        answer(register, R.id.bt_register, phone, "123456", "AB12", "123456", "请保证获取验证码的手机号和注册的手机号一致");
        // None of the refused taps started the countdown, so the get-code button is still enabled.
        assertTrue(view(register, R.id.tv_sms_code).isClickable());
    }

    @Test
    public void serverRefusalsShowTheirToasts() throws Exception {
        String taken = Grain.phone();
        Grain.user("2", taken, "小红");
        Activity register = registerScreen("2");
        String first = captcha(register);
        // The taken phone was registered directly through Grain, so the get-code request is
        // refused.
        answer(register, R.id.tv_sms_code, taken, "123456", first, "", "该电话号码已注册");
        // A number with a dash gets a different refusal from the ten-digit number used in
        // inputIsCheckedBeforeSending.
        answer(register, R.id.tv_sms_code, "1380000-000", "123456", first, "", "电话号码不存在");
        String phone = Grain.phone();
        answer(register, R.id.tv_sms_code, phone, "123456", first, "", null);
        until("code sent", () -> !view(register, R.id.tv_sms_code).isClickable());
        String code = printed("SMS to " + phone + ": ");
        // the user opens the register screen again and asks once more
        register.findViewById(R.id.tv_tologin).performClick();
        Activity login = next(register);
        login.findViewById(R.id.tv_to_register).performClick();
        Activity again = next(login);
        // The second screen asks for the same phone within thirty seconds of the first request and
        // is refused.
        answer(again, R.id.tv_sms_code, phone, "123456", captcha(again), "", "同一个手机号每30秒只能发送一条短信验证码");
        // back on the first screen, whose picture is no longer the session's
        String captcha = renew(register);
        // Adding one modulo a million and padding to six digits always gives another six-digit
        // code, e.g. 004211 becomes 004212 and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        answer(register, R.id.bt_register, phone, "123456", captcha, wrong, "短信验证码错误");
        // The right code with the first picture's old text gets the captcha toast; the wrong code
        // above did not use the code up, since the next tap succeeds.
        answer(register, R.id.bt_register, phone, "123456", first, code, "验证码错误");
        answer(register, R.id.bt_register, phone, "123456", captcha, code, "注册成功");
        // Registering the same phone a second time gets the user-exists toast.
        answer(register, R.id.bt_register, phone, "123456", captcha, code, "用户已存在");
    }

    /** From the launcher: role, login screen, its register link. */
    private static Activity registerScreen(String role) {
        // setup() takes the launcher through create, start and resume before its role button is
        // tapped.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(role.equals("1") ? R.id.bt_launcher_teacher : R.id.bt_launcher_student).performClick();
        Activity login = next(launcher);
        login.findViewById(R.id.tv_to_register).performClick();
        return next(login);
    }

    /** Waits for the captcha picture and returns the text the stand-in printed for it. */
    private String captcha(Activity register) {
        // The picture arrives asynchronously, so the printed text is read only once the image view
        // has a drawable.
        until("captcha", () -> ((ImageView) view(register, R.id.iv_pCode)).getDrawable() != null);
        return printed("Captcha: ");
    }

    /** Taps the captcha picture and returns the new text once the new picture shows. */
    private String renew(Activity register) {
        ImageView image = view(register, R.id.iv_pCode);
        Drawable shown = image.getDrawable();
        image.performClick();
        // Compares by identity with the drawable shown before the tap, so the wait goes on while
        // the old picture is still shown.
        until("new captcha", () -> image.getDrawable() != shown);
        return printed("Captcha: ");
    }

    private String printed(String prefix) {
        // Scans from the newest line back, so after several captchas or codes the latest one wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i).substring(prefix.length());
            }
        }
        // Reached only when no recorded line starts with the prefix.
        throw new AssertionError("not printed: " + prefix);
    }

    /** Fills the form, taps the button and waits for the toast, if one is given. */
    private static void answer(Activity register, int button, String phone, String password, String captcha, String smsCode, String toast) {
        ((EditText) view(register, R.id.et_phone)).setText(phone);
        ((EditText) view(register, R.id.et_passwd)).setText(password);
        ((EditText) view(register, R.id.et_pCode)).setText(captcha);
        ((EditText) view(register, R.id.et_sms_code)).setText(smsCode);
        // Toasts from earlier taps are cleared so untilToast can only match one raised by this
        // tap.
        ShadowToast.reset();
        register.findViewById(button).performClick();
        if (toast != null) {
            untilToast(toast);
        }
    }
}
