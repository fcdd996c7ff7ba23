package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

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
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile tests. */
abstract class ProfileBase extends AppTestBase {

    /** The phone's media store: it turns the camera's file: output into a content: Uri before the camera starts. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the user, opens the board tab once (so its header exists), then the profile tab. */
    static Activity profile(String identity, String id) {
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

    /** The view with this id in the latest popup window. */
    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Presses OK in the latest (platform or support) alert dialog. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    /**
     * In the photo popup shown on the screen, takes the camera (bt_delete_from_group) or the gallery (bt_delete_student),
     * then plays that app and the crop app, which writes bytes (none: no file) as the cropped picture.
     */
    static void cropPicture(Activity a, int button, byte[] bytes) throws Exception {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        popup(button).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.deleteIfExists(Paths.get(out.getPath()));
        if (bytes != null) {
            Files.write(Paths.get(out.getPath()), bytes);
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    static byte[] jpeg() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/grain/pic/head/original/default.jpg"));
    }

    /** The grain path Glide was last asked to load into the view ("" when none). */
    static String glided(View view) throws Exception {
        Object request = view.getTag();
        if (request == null) {
            return "";
        }
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request)).replace(Constant.URL.BASE_URL, "");
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The board's header view. */
    static View boardHeader(Activity host) throws Exception {
        Field adapter = PullRecyclerView.class.getDeclaredField("mAdapter");
        Field header = BaseRecyclerAdapter.class.getDeclaredField("mHeaderView");
        adapter.setAccessible(true);
        header.setAccessible(true);
        return (View) header.get(adapter.get(host.findViewById(R.id.pull_recycler_view)));
    }

    static String boardName(Activity host) throws Exception {
        return ((android.widget.TextView) boardHeader(host).findViewById(R.id.tv_name)).getText().toString();
    }
}
