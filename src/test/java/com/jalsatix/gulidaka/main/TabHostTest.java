package com.jalsatix.gulidaka.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.event.RedPointEvent;
import com.jalsatix.gulidaka.system.student.homepage.StudentHomepageFragment;
import com.jalsatix.gulidaka.system.student.me.MeFragment;
import com.jalsatix.gulidaka.system.teacher.homepage.HomepageFragment;
import com.jalsatix.gulidaka.system.teacher.personalCenter.PersonalFragment;
import com.jalsatix.gulidaka.system.teacher.student.StudentManagementFragment;
import com.jalsatix.gulidaka.system.teacher.taskPad.TaskPadFragment;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class TabHostTest extends AppTestBase {

    /** Per tab, in the host's index order: tab, icon, label, selected icon, other icon, fragment. */
    private static final Object[][] STUDENT = {
            {R.id.rl_homepage, R.id.iv_home_page, R.id.tv_homepage, R.mipmap.green_home_page, R.mipmap.gray_guli, StudentHomepageFragment.class},
            {R.id.rl_task_pad, R.id.iv_task_pad, R.id.tv_task_pad, R.mipmap.green_pad2, R.mipmap.gray_task_pad, TaskPadFragment.class},
            {R.id.rl_me, R.id.iv_me, R.id.tv_me, R.mipmap.green_me, R.mipmap.gray_me, MeFragment.class}};
    private static final Object[][] TEACHER = {
            {R.id.rl_homepage, R.id.iv_home_page, R.id.tv_homepage, R.mipmap.green_home_page, R.mipmap.gray_guli, HomepageFragment.class},
            {R.id.rl_student, R.id.iv_student, R.id.tv_student, R.mipmap.green_student, R.mipmap.gray_student, StudentManagementFragment.class},
            {R.id.rl_task_pad, R.id.iv_task_pad, R.id.tv_task_pad, R.mipmap.green_pad2, R.mipmap.gray_task_pad, TaskPadFragment.class},
            {R.id.rl_me, R.id.iv_me, R.id.tv_me, R.mipmap.green_me, R.mipmap.gray_me, PersonalFragment.class}};

    @Test
    public void tabsShowTheirFragmentAndHighlight() throws Exception {
        Activity student = startAs("2", Grain.user("2", Grain.phone(), "小明"));
        assertTab(student, STUDENT, 0);
        for (int tab : new int[]{1, 2, 0}) {
            select(student, STUDENT, tab);
        }
        Activity teacher = startAs("1", Grain.user("1", Grain.phone(), "王老师"));
        assertTab(teacher, TEACHER, 0);
        for (int tab : new int[]{1, 2, 3, 0}) {
            select(teacher, TEACHER, tab);
        }
    }

    /** Slip S5: a tab never opened before the host is recreated opens afterwards, and the restored tabs act on the new host. */
    @Test
    public void recreatedHostOpensTabsNeverOpened() throws Exception {
        ActivityController<Activity> student = host("2", Grain.user("2", Grain.phone(), "小明"));
        select(student.get(), STUDENT, 2);
        student.recreate();
        assertTab(student.get(), STUDENT, 2);
        select(student.get(), STUDENT, 1);
        select(student.get(), STUDENT, 2);
        student.get().findViewById(R.id.rl_switch_account).performClick();
        assertTrue(student.get().isFinishing());

        ActivityController<Activity> teacher = host("1", Grain.user("1", Grain.phone(), "王老师"));
        select(teacher.get(), TEACHER, 3);
        teacher.recreate();
        assertTab(teacher.get(), TEACHER, 3);
        select(teacher.get(), TEACHER, 1);
        select(teacher.get(), TEACHER, 2);
        select(teacher.get(), TEACHER, 3);
        teacher.get().findViewById(R.id.rl_change_account).performClick();
        assertTrue(teacher.get().isFinishing());
    }

    @Test
    public void redPointShowsNewResults() throws Exception {
        View dot = startAs("2", Grain.user("2", Grain.phone(), "小明")).findViewById(R.id.rl_task_pad).findViewById(R.id.iv_red_point);
        assertEquals(View.GONE, dot.getVisibility());
        for (String[] step : new String[][]{{"1", "v"}, {"0", "g"}, {"2", "v"}}) {
            EventBus.getDefault().post(new RedPointEvent(step[0]));
            assertEquals(step[1].equals("v") ? View.VISIBLE : View.GONE, dot.getVisibility());
        }
        // the teacher's dot shows only for "1"; other messages leave it as it is
        dot = startAs("1", Grain.user("1", Grain.phone(), "王老师")).findViewById(R.id.rl_task_pad).findViewById(R.id.iv_red_point);
        for (String[] step : new String[][]{{"2", "g"}, {"1", "v"}, {"2", "v"}, {"0", "g"}}) {
            EventBus.getDefault().post(new RedPointEvent(step[0]));
            assertEquals(step[1].equals("v") ? View.VISIBLE : View.GONE, dot.getVisibility());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (String role : new String[]{"2", "1"}) {
                Activity host = startAs(role, Grain.user(role, Grain.phone(), "小明"));
                // the hosts read the wall clock; a press more than 2 s after the last one only warns again
                for (long gap : new long[]{2100, 0}) {
                    ShadowToast.reset();
                    back(host);
                    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
                    assertFalse(host.isFinishing());
                    Thread.sleep(gap);
                }
                try {
                    back(host);
                    fail("no exit");
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
                assertTrue(host.isFinishing());
            }
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static void back(Activity host) {
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Starts the app from the launcher as a logged-in user and keeps the tab host's controller. */
    private static ActivityController<Activity> host(String identity, String userId) throws Exception {
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "identity", identity);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "user_id", userId);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "is_login", "1");
        Intent intent = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void select(Activity host, Object[][] tabs, int tab) {
        View v = host.findViewById((Integer) tabs[tab][0]);
        assertTrue(v.isClickable());
        v.performClick();
        assertTab(host, tabs, tab);
    }

    private static void assertTab(Activity host, Object[][] tabs, int selected) {
        until("tab " + selected, () -> host.getFragmentManager().findFragmentByTag("" + selected).isVisible());
        for (int i = 0; i < tabs.length; i++) {
            Fragment f = host.getFragmentManager().findFragmentByTag("" + i);
            if (i == selected) {
                assertEquals(tabs[i][5], f.getClass());
            } else {
                assertTrue("tab " + i + " shown", f == null || !f.isVisible());
            }
            ImageView icon = host.findViewById((Integer) tabs[i][1]);
            assertEquals(tabs[i][i == selected ? 3 : 4], shadowOf(icon.getDrawable()).getCreatedFromResId());
            int colour = host.getResources().getColor(i == selected ? R.color.colorLogin : R.color.colorBarText);
            assertEquals(colour, ((TextView) host.findViewById((Integer) tabs[i][2])).getCurrentTextColor());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
