package com.jalsatix.gulidaka;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import grain.Grain;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's job tests: the grain stand-in runs in-process and the app's grain.url points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Runs once, when the class loads, before any test in a subclass starts.
        Grain.start();
    }

    /** Runs the main looper until the condition holds (server answers arrive on OkHttp's threads). */
    protected static void until(String what, Callable<Boolean> condition) {
        // Ten-second limit. The looper is idled before each check so answers posted from OkHttp's
        // threads are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A condition that throws, for example because a view is not there yet, counts as
                // not yet true.
                if (condition.call()) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep lets OkHttp's threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Holds the app's server requests until the returned future completes, which also restores the client. */
    protected static CompletableFuture<Void> holdReplies() {
        CompletableFuture<Void> held = new CompletableFuture<>();
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(c -> {
            // Blocks each call's OkHttp thread until held completes, so nothing reaches the server
            // in the meantime.
            held.join();
            return c.proceed(c.request());
        }).build());
        // Once held completes, calls waiting in join are released and new requests go through the
        // original client.
        held.thenRun(() -> OkHttpUtils.initClient(client));
        return held;
    }

    /** Runs the main looper until every server request sent so far has been answered. */
    protected static void untilAnswered() {
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        // Watches the dispatcher of the client current at this call; a client swapped in later is
        // not watched.
        until("answers", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        // One more idle runs the callbacks that the last answers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void untilToast(String text) {
        // Only the latest toast counts, so an earlier toast with this text is missed if another
        // toast followed it.
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the app from its launcher as the given logged-in user ("1" teacher, "2" student); returns the tab host. */
    protected static Activity startAs(String identity, String userId) {
        // These are the keys LauncherActivity reads to skip the role choice.
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "identity", identity);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "user_id", userId);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "is_login", "1");
        return next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    /** Builds and shows the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity is opened
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // Needs an explicit intent, because the activity is built from its component's class
            // name.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <V extends View> V view(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a visible view under root shows exactly this text. */
    protected static boolean shows(View root, String text) {
        // Text must match exactly. A view that is not VISIBLE hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
