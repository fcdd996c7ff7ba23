/*
 * Checks the results-access screen opened from the student profile: which mark it shows, the toast
 * on choosing private, and that confirming stores the choice on the server and closes the screen.
 * The second test taps confirm while the status reply is still held and expects the screen to stay
 * open.
 */
package com.jalsatix.gulidaka.profile;

import android.app.Activity;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PermissionTest extends ProfileBase {

    static Activity permissions(Activity host) {
        host.findViewById(R.id.rl_permission_setting).performClick();
        return next(host);
    }

    /** Whether the screen marks the results public (or else private). */
    static boolean marks(Activity a, boolean open) {
        // With open true, public must be shown and private hidden; with open false, the reverse. A
        // screen that shows both marks, or neither, fails either way.
        return a.findViewById(R.id.iv_access_public).isShown() == open && a.findViewById(R.id.iv_access_private).isShown() != open;
    }

    @Test
    public void studentMakesResultsPrivate() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        Activity host = profile("2", s);
        Activity setting = permissions(host);
        until("public shown", () -> marks(setting, true));
        setting.findViewById(R.id.rl_access_private).performClick();
        assertTrue(marks(setting, false));
        untilToast("任务板只有老师可以查看");
        setting.findViewById(R.id.tv_confirm).performClick();
        untilToast("修改成功!");
        assertTrue(setting.isFinishing());
        // After the private choice, checkAccess reports msg "0".
        assertEquals("0", Grain.call("checkAccess", "s_id", s).getString("msg"));
        Activity again = permissions(host);
        until("private shown", () -> marks(again, false));
    }

    /** Confirm tapped before the status has arrived, with nothing chosen, sends nothing and keeps the screen. */
    @Test
    public void confirmBeforeStatusArrives() throws Exception {
        Activity host = profile("2", Grain.user("2", Grain.phone(), "小明"));
        // Replies are held only after the profile has loaded, so the setting screen's own status
        // request is the one pending when confirm is tapped.
        CompletableFuture<Void> held = holdReplies();
        Activity setting = permissions(host);
        setting.findViewById(R.id.tv_confirm).performClick();
        held.complete(null);
        until("public shown", () -> marks(setting, true));
        assertFalse(setting.isFinishing());
    }
}
