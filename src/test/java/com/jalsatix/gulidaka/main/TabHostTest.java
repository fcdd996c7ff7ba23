/*
 * Drives the tab host that the launcher opens for a newly logged-in student or teacher. Each click
 * on a tab must show only that tab's fragment, with its icon and label highlighted. The tabs must
 * also work after recreation, after their views are detached and attached, and when held replies
 * arrive late; the task-pad red dot must follow posted events, and two quick back presses must
 * exit. The STUDENT and TEACHER tables drive every test: a row's position is both the tab index
 * and the fragment-manager tag ("0", "1", …) that assertTab looks up. host() writes the login
 * preferences before the launcher runs, so it must come before any select or assertTab.
 */
package com.jalsatix.gulidaka.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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
import java.util.concurrent.CompletableFuture;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TabHostTest extends AppTestBase {

    /** Per tab, in the host's index order: tab, icon, label, selected icon, other icon, fragment. */
    private static final Object[][] STUDENT = {
            {R.id.rl_homepage, R.id.iv_home_page, R.id.tv_homepage, R.mipmap.green_home_page, R.mipmap.gray_guli, StudentHomepageFragment.class},
            {R.id.rl_task_pad, R.id.iv_task_pad, R.id.tv_task_pad, R.mipmap.green_pad2, R.mipmap.gray_task_pad, TaskPadFragment.class},
            {R.id.rl_me, R.id.iv_me, R.id.tv_me, R.mipmap.green_me, R.mipmap.gray_me, MeFragment.class}};
    /**
     * The teacher host has four tabs, with student management at index 1, so the task pad and
     * profile tabs sit at 2 and 3 here but at 1 and 2 in STUDENT; column 5 is the class assertTab
     * expects under that index's tag.
     */
    private static final Object[][] TEACHER = {
            {R.id.rl_homepage, R.id.iv_home_page, R.id.tv_homepage, R.mipmap.green_home_page, R.mipmap.gray_guli, HomepageFragment.class},
            {R.id.rl_student, R.id.iv_student, R.id.tv_student, R.mipmap.green_student, R.mipmap.gray_student, StudentManagementFragment.class},
            {R.id.rl_task_pad, R.id.iv_task_pad, R.id.tv_task_pad, R.mipmap.green_pad2, R.mipmap.gray_task_pad, TaskPadFragment.class},
            {R.id.rl_me, R.id.iv_me, R.id.tv_me, R.mipmap.green_me, R.mipmap.gray_me, PersonalFragment.class}};

    /**
     * Starts on tab 0 and clicks through every tab back to the first: with three student tabs the
     * loop selects 1, 2, then 3 % 3 = 0, so tab 0 is selected again after it has been hidden.
     */
    @Test
    public void tabsShowTheirFragmentAndHighlight() throws Exception {
        for (Object[][] tabs : new Object[][][]{STUDENT, TEACHER}) {
            Activity host = host(tabs).get();
            // The host must open on tab 0, with no other tab's fragment visible.
            assertTab(host, tabs, 0);
            for (int tab = 1; tab <= tabs.length; tab++) {
                select(host, tabs, tab % tabs.length);
            }
        }
    }

    /** A tab never opened before the host is recreated opens afterwards, and the restored tabs act on the new host. */
    @Test
    public void recreatedHostOpensTabsNeverOpened() throws Exception {
        for (Object[][] tabs : new Object[][][]{STUDENT, TEACHER}) {
            ActivityController<Activity> host = host(tabs);
            // me is the last row, the profile tab in both tables (2 for students, 3 for teachers),
            // so before recreation only tab 0 and this tab have been opened.
            int me = tabs.length - 1;
            select(host.get(), tabs, me);
            // recreate() replaces the activity with a new one built from saved state, so
            // host.get() is called again afterwards rather than keeping the old instance.
            host.recreate();
            // The restored host must still show the tab selected before recreation, not tab 0.
            assertTab(host.get(), tabs, me);
            // Selects 1 through me, which covers the middle tabs that were never opened before
            // recreation.
            for (int tab = 1; tab <= me; tab++) {
                select(host.get(), tabs, tab);
            }
            // The account switch row is on the profile tab, which the loop left selected; clicking
            // it must finish the new host, showing that the restored fragment acts on the current
            // activity.
            host.get().findViewById(tabs == STUDENT ? R.id.rl_switch_account : R.id.rl_change_account).performClick();
            assertTrue(host.get().isFinishing());
        }
    }

    /** A tab's view made again while its fragment lives on (detached, then attached) registers with the bus again without a fault. */
    @Test
    public void tabViewsMadeAgain() throws Exception {
        for (Object[][] tabs : new Object[][][]{STUDENT, TEACHER}) {
            Activity host = host(tabs).get();
            // Every tab is opened first, so that findFragmentByTag finds a fragment for every
            // index below.
            for (int tab = 1; tab <= tabs.length; tab++) {
                select(host, tabs, tab % tabs.length);
            }
            for (int tab = 0; tab < tabs.length; tab++) {
                Fragment fragment = host.getFragmentManager().findFragmentByTag("" + tab);
                // commitNow runs each transaction at once, so the fragment's view is torn down by
                // detach and built again by attach before the next tab, while the same fragment
                // instance is kept.
                host.getFragmentManager().beginTransaction().detach(fragment).commitNow();
                host.getFragmentManager().beginTransaction().attach(fragment).commitNow();
            }
        }
    }

    /** Replies held until the host has been recreated reach the replaced tabs without a fault. */
    @Test
    public void repliesAfterRecreation() throws Exception {
        for (Object[][] tabs : new Object[][][]{STUDENT, TEACHER}) {
            // Replies are held from before launch, so the requests made by the launch and by each
            // tab click are still pending when the host is recreated.
            CompletableFuture<Void> held = holdReplies();
            ActivityController<Activity> host = host(tabs);
            for (int tab = 1; tab <= tabs.length; tab++) {
                select(host.get(), tabs, tab % tabs.length);
            }
            host.recreate();
            // Completing the future only after recreate lets the held replies arrive once the tabs
            // have been replaced.
            held.complete(null);
            untilAnswered();
        }
    }

    /**
     * The first step "G" posts nothing and checks that the dot starts gone; for students the dot
     * follows every message, shown for "1" and "2" and gone for "0".
     */
    @Test
    public void redPointShowsNewResults() throws Exception {
        // steps: message posted, then V (dot visible) or G (gone)
        dot(host(STUDENT).get(), "G", "1V", "0G", "2V");
        // the teacher's dot shows only for "1"; other messages leave it as it is
        dot(host(TEACHER).get(), "G", "2G", "1V", "2V", "0G");
    }

    /**
     * A step of one character only checks the state, while a longer step posts its first character
     * and then checks: "1V" posts RedPointEvent("1") and expects VISIBLE. The dot is looked up
     * inside the task-pad tab's row.
     */
    private static void dot(Activity host, String... steps) {
        View dot = host.findViewById(R.id.rl_task_pad).findViewById(R.id.iv_red_point);
        for (String step : steps) {
            if (step.length() > 1) {
                EventBus.getDefault().post(new RedPointEvent(step.substring(0, 1)));
            }
            // The step string is the assertion message, so a failure names the step that broke.
            assertEquals(step, step.endsWith("V") ? View.VISIBLE : View.GONE, dot.getVisibility());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // The current manager is saved so that finally can restore it. The replacement turns
        // System.exit into a SecurityException carrying the status, so the exit can be checked
        // without ending the test JVM.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Empty, so every other permission check passes, including the one made when finally
            // installs the saved manager again.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (Object[][] tabs : new Object[][][]{STUDENT, TEACHER}) {
                Activity host = host(tabs).get();
                // the hosts read the wall clock; a press more than 2 s after the last one only warns again
                for (long gap : new long[]{2100, 0}) {
                    // Resetting means getTextOfLatestToast reports only the toast from this press.
                    ShadowToast.reset();
                    back(host);
                    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
                    assertFalse(host.isFinishing());
                    Thread.sleep(gap);
                }
                // The third press comes right after the second, inside the two-second window, so
                // it must reach System.exit(0), which arrives here as the SecurityException.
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

    /** Starts the app from the launcher as a new logged-in user and keeps the tab host's controller. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> host(Object[][] tabs) throws Exception {
        // "2" is the student role and "1" the teacher role, the same codes passed to Grain.user in
        // the profile tests.
        String role = tabs == STUDENT ? "2" : "1";
        String id = Grain.user(role, Grain.phone(), "小明");
        // These are written before the launcher is built, so its setup sees this user's values.
        for (String[] pref : new String[][]{{"identity", role}, {"user_id", id}, {"is_login", "1"}}) {
            PreferenceUtil.setString(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
        }
        // The launcher's setup starts the next activity. Its intent is read from the shadow and
        // the named class is built with that same intent, so the test gets the host the launcher
        // chose for this role.
        Intent intent = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /**
     * Clickability is asserted first because performClick fires the listener even on a view that
     * cannot be tapped.
     */
    private static void select(Activity host, Object[][] tabs, int tab) {
        View v = host.findViewById((Integer) tabs[tab][0]);
        assertTrue(v.isClickable());
        v.performClick();
        assertTab(host, tabs, tab);
    }

    /**
     * Checks through until that the selected tag is visible. Then, for each row, it checks four
     * things: the selected fragment has column 5's class; any other tab's fragment is absent or
     * hidden; the icon came from column 3 (selected) or column 4; the label uses colorLogin or
     * colorBarText. Example: with teacher tab 1 selected, it expects StudentManagementFragment and
     * green_student, while row 0 expects gray_guli.
     */
    private static void assertTab(Activity host, Object[][] tabs, int selected) {
        until("tab " + selected, () -> host.getFragmentManager().findFragmentByTag("" + selected).isVisible());
        for (int i = 0; i < tabs.length; i++) {
            Fragment f = host.getFragmentManager().findFragmentByTag("" + i);
            if (i == selected) {
                assertEquals(tabs[i][5], f.getClass());
            } else {
                // Null is accepted for a tab that has no fragment under its tag yet.
                assertTrue("tab " + i + " shown", f == null || !f.isVisible());
            }
            ImageView icon = host.findViewById((Integer) tabs[i][1]);
            // getCreatedFromResId gives the resource the drawable was loaded from, so resource ids
            // are compared rather than bitmaps.
            assertEquals(tabs[i][i == selected ? 3 : 4], shadowOf(icon.getDrawable()).getCreatedFromResId());
            int colour = host.getResources().getColor(i == selected ? R.color.colorLogin : R.color.colorBarText);
            assertEquals(colour, ((TextView) host.findViewById((Integer) tabs[i][2])).getCurrentTextColor());
        }
    }
}
