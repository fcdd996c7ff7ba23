package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import grain.Grain;
import grain.Store;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

/** Task-board fixture: a teacher with two linked students on one task, screens destroyed after each test. */
abstract class BoardBase extends AppTestBase {
    /**
     * Seeded data is dated from this time, offset by whole days.
     */
    static final LocalDateTime DAY = LocalDateTime.of(2020, 3, 2, 9, 5, 33);

    /**
     * These are the controllers built by start(). Each is destroyed after the test, before another
     * user's screens open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    String teacher, ming, hong, task;

    /** Closes every screen opened so far (the task pad's context is static: one user at a time). */
    @After
    public void closeScreens() {
        // The lifecycle is taken down in order: pause, stop, destroy.
        opened.forEach(c -> c.pause().stop().destroy());
        opened.clear();
    }

    /** Teacher 王老师 with students 小明 and 小红 on the task 钢琴. */
    void seed() throws Exception {
        teacher = Grain.user("1", Grain.phone(), "王老师");
        ming = Grain.user("2", Grain.phone(), "小明");
        hong = Grain.user("2", Grain.phone(), "小红");
        Grain.link(teacher, ming);
        Grain.link(teacher, hong);
        // The task is created at DAY, so every result published at DAY plus days comes after it.
        task = at(DAY, () -> Grain.task(teacher, "钢琴", "1", "2030-12-31", ming, hong));
    }

    /** Runs the call with the stand-in's clock fixed at the given local time. */
    static <T> T at(LocalDateTime when, Callable<T> call) throws Exception {
        Clock saved = Store.clock;
        // The zone is read at call time. BoardRulesTest changes the default zone, so the same
        // local time can map to a different instant.
        Store.clock = Clock.fixed(when.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        try {
            return call.call();
        } finally {
            // The saved clock is restored even when the call throws.
            Store.clock = saved;
        }
    }

    /** The student publishes a result at the given time; returns its id. */
    static String publish(LocalDateTime when, String task, String student, int minutes, int score, String comment) throws Exception {
        return at(when, () -> Grain.result(task, student, minutes, score, comment));
    }

    /** Uploads a picture to this sandbox's stand-in as the app does; returns its path. */
    static String upload(String action, byte[] jpg) throws Exception {
        // The form part, file name and media type are those the app sends.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "me.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpg)).build();
        Request request = new Request.Builder().url(Constant.URL.BASE_URL + action + ".action").post(body).build();
        // JSONObject.getString throws when the answer has no "url".
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("url");
    }

    /** Starts the app as a logged-in teacher ("1") or student ("2"); its tab host is closed after the test. */
    Activity start(String identity, String userId) throws Exception {
        // These preferences make the launcher skip the login screen and start the main screen for
        // this identity.
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "identity", identity);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "user_id", userId);
        PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "is_login", "1");
        // The launcher's intent is only read. The main activity is built from it here so the test
        // holds its controller.
        Intent intent = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        opened.add(main);
        return main.setup().get();
    }

    /** Opens the task-pad tab and waits for the board to hold this many rows. */
    static RecyclerView pad(Activity main, int rows) {
        main.findViewById(R.id.rl_task_pad).performClick();
        until("task pad", () -> main.findViewById(R.id.pull_recycler_view) != null);
        RecyclerView list = find(main.findViewById(R.id.pull_recycler_view), RecyclerView.class);
        // The adapter counts one extra item because position 0 is the header.
        until(rows + " rows", () -> list.getAdapter().getItemCount() == rows + 1);
        return list;
    }

    /**
     * Depth-first search that returns the first match in child order, starting with v itself.
     * Returns null when nothing matches.
     */
    static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown row at this adapter position (the header is 0), scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling and idling bind the holder. Without them, findViewHolderForAdapterPosition may
        // return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger pulls the board down from its top and lets go. */
    static void pull(Activity main) throws Exception {
        SwipeRefreshLayout swipe = find(main.findViewById(R.id.pull_recycler_view), SwipeRefreshLayout.class);
        // The drag moves 600 px: down at y 50, moves in 30 px steps up to 630, up at 650.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
        // Robolectric draws no frames, so the spinner's settle animation, whose end calls the refresh
        // listener, is ended here as the last frame would end it.
        View spinner = swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(1) : swipe.getChildAt(0);
        // The spinner is whichever of the first two children is not the RecyclerView. The method
        // is looked up by name and throws if the class has no public no-argument onAnimationEnd.
        spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

}
