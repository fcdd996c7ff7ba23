package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.holenzhou.pullrecyclerview.BaseRecyclerAdapter;
import com.holenzhou.pullrecyclerview.PullRecyclerView;
import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile tests. */
abstract class ProfileBase extends AppTestBase {

    /** The popup window's view that has this id. */
    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The phone's media store, which turns the camera's file: output into a content: Uri before the camera starts. */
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

    /** Plays the camera (or gallery) and the crop app for the screen a photo popup was shown on; the crop writes bytes. */
    static void cropPicture(Activity a, int button, byte[] bytes) throws Exception {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        popup(button).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (bytes != null) {
            Files.write(Paths.get(out.getPath()), bytes);
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** The board's header view (the task pad tab must have been opened once). */
    static View boardHeader(Activity host) throws Exception {
        Field adapter = PullRecyclerView.class.getDeclaredField("mAdapter");
        Field header = BaseRecyclerAdapter.class.getDeclaredField("mHeaderView");
        adapter.setAccessible(true);
        header.setAccessible(true);
        return (View) header.get(adapter.get(host.findViewById(R.id.pull_recycler_view)));
    }

    static byte[] jpeg() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/grain/pic/head/original/default.jpg"));
    }

    /** The relative path Glide was last asked to load into the view ("" when none). */
    static String glided(View view) throws Exception {
        Object request = view.getTag();
        if (request == null) {
            return "";
        }
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request)).replace(Constant.URL.BASE_URL, "");
    }
}
