/*
 * Helpers shared by the profile tests: starting the app as a user on the profile tab, driving
 * popups and dialogs, feeding picture picks and crops through shadow activity results, and reading
 * image URLs out of views by reflection. picture() registers Media as the media-store provider
 * before each photo flow. boardHeader and glided read private fields by name.
 */
package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.holenzhou.pullrecyclerview.BaseRecyclerAdapter;
import com.holenzhou.pullrecyclerview.PullRecyclerView;
import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

abstract class ProfileBase extends AppTestBase {

    /** The media store, which turns the camera's file: output into a content: Uri. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so effects that a click posts are in place
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the user; opens the board tab (for its header), then the profile tab. */
    static Activity profile(String identity, String id) {
        // Opening the task-pad tab first builds the board, whose header boardHeader and boardName
        // read later.
        Activity host = startAs(identity, id);
        host.findViewById(R.id.rl_task_pad).performClick();
        idle();
        host.findViewById(R.id.rl_me).performClick();
        idle();
        return host;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Reads from the application's latest popup window, so it belongs right after the click that
     * showed the popup.
     */
    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * The latest dialog may be a support AlertDialog or a platform one, each with its own
     * getButton, and the positive button is pressed in both cases.
     */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(BUTTON_POSITIVE)).performClick();
    }

    /** Opens the photo popup, takes the camera or the gallery, then the crop app writes bytes (null: no file). */
    static void picture(Activity a, int opener, boolean camera, byte[] bytes) throws Exception {
        // Media is registered under MediaStore.AUTHORITY before the click, so media-store calls
        // made during the flow resolve to it.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        a.findViewById(opener).performClick();
        // camera true taps bt_delete_from_group; camera false taps bt_delete_student.
        popup(camera ? R.id.bt_delete_from_group : R.id.bt_delete_student).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop writes to the EXTRA_OUTPUT path, which is deleted first so a file left by an
        // earlier call cannot count. With null bytes no file is written, which simulates a crop
        // that produced nothing.
        Path out = Paths.get(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.deleteIfExists(out);
        if (bytes != null) {
            Files.write(out, bytes);
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    static byte[] jpeg() throws Exception {
        // The path is relative to the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs/grain/pic/head/original/default.jpg"));
    }

    /**
     * Reads the private model field of the object held in the view's tag and removes BASE_URL,
     * giving values such as pic/head/original/default.jpg.
     */
    static String glided(View view) throws Exception {
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(view.getTag())).replace(Constant.URL.BASE_URL, "");
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Follows pull_recycler_view's private mAdapter to that adapter's private mHeaderView.
     */
    static View boardHeader(Activity host) throws Exception {
        Field adapter = PullRecyclerView.class.getDeclaredField("mAdapter");
        Field header = BaseRecyclerAdapter.class.getDeclaredField("mHeaderView");
        adapter.setAccessible(true);
        header.setAccessible(true);
        return (View) header.get(adapter.get(host.findViewById(R.id.pull_recycler_view)));
    }

    static String boardName(Activity host) throws Exception {
        return ((TextView) boardHeader(host).findViewById(R.id.tv_name)).getText().toString();
    }
}
