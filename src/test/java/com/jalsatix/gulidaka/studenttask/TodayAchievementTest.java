package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.homepage.ReleaseStatusActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TodayAchievementTest extends StudentTaskBase {

    /** From the student's home, opens today's record of the task in the given row. */
    static Activity openToday(Activity main, int row, String title) {
        View home = main.findViewById(R.id.rv_task);
        until("rows", () -> rows(home).size() == 2);
        rows(home).get(row).findViewById(R.id.rl_task_content).performClick();
        Activity today = next(main);
        until("record", () -> text(today, R.id.tv_title).equals(title));
        return today;
    }

    /** Touches the stars at the given half-star rate. */
    static void rate(Activity today, int rate) {
        View stars = view(today, R.id.srv_ratable);
        float d = stars.getResources().getDisplayMetrics().density;
        float size = Math.min(28 * d, Math.min((stars.getWidth() - 24 * d) / 5, stars.getHeight()));
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (rate - 0.5f) * (size + 6 * d) / 2, size / 2, 0);
        stars.dispatchTouchEvent(e);
    }

    static void setTime(Activity today, int hour, int minute) {
        today.findViewById(R.id.rl_work_time).performClick();
        TimePicker picker = view(today, R.id.tp_time_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    static JSONObject record(String task, String student) throws Exception {
        return Grain.call("checkTaskResultInf", "task_id", task, "s_id", student).getJSONObject("resultInf");
    }

    /** Plays the crop app: writes a small picture where the crop intent asked for it and returns. */
    static void crop(Activity release) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(release).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(release).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** Plays the media scanner that the platform asks about a file: Uri handed to the camera (targetSdk 22). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return extras;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static View popupButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void timeAndSelfScore() throws Exception {
        seed("周老师");
        Activity main = startAs("2", student);
        Activity today = openToday(main, 1, "练钢琴");
        assertEquals("周老师", text(today, R.id.tv_teacher));
        assertEquals(in(14), text(today, R.id.tv_end_time));
        setTime(today, 1, 25);
        assertEquals("1小时 25分钟", text(today, R.id.tv_work_time));
        rate(today, 7);
        assertEquals("3.5分", text(today, R.id.tv_star));
        today.findViewById(R.id.bt_save_status).performClick();
        untilToast("保存完成情况成功");
        assertEquals(85, record(piano, student).getInt("time"));
        assertEquals(7, record(piano, student).getInt("score"));

        Activity other = openToday(main, 0, "背单词");
        other.findViewById(R.id.bt_save_status).performClick();
        untilToast("对不起，任务完成时间不能为0");
        assertEquals(0, record(words, student).getInt("time"));
    }

    @Test
    public void zeroTimeIsNotReleased() throws Exception {
        seed("周老师");
        Activity today = openToday(startAs("2", student), 0, "背单词");
        rate(today, 4);
        today.findViewById(R.id.bt_release_status).performClick();
        untilToast("对不起，任务完成时间不能为0");
        assertNull(shadowOf(today).getNextStartedActivity());
    }

    @Test
    public void aSavedRecordIsShownAgainAndAPublishedOneIsLocked() throws Exception {
        seed("周老师");
        Grain.result(piano, student, 85, 7, null);
        Grain.result(words, student, 30, 4, "背完了");
        Activity main = startAs("2", student);
        Activity saved = openToday(main, 1, "练钢琴");
        assertEquals("3.5分", text(saved, R.id.tv_star));
        assertEquals("1小时 25分钟", text(saved, R.id.tv_work_time));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.bt_save_status).getVisibility());

        Activity published = openToday(main, 0, "背单词");
        assertEquals("您已发布状态", text(published, R.id.bt_release_status));
        assertEquals(View.GONE, published.findViewById(R.id.bt_save_status).getVisibility());
        rate(published, 9);
        assertEquals("2.0分", text(published, R.id.tv_star));
        published.findViewById(R.id.bt_release_status).performClick();
        assertNull(shadowOf(published).getNextStartedActivity());
    }

    @Test
    public void publishAStatusWithAPhoto() throws Exception {
        seed("周老师");
        Activity main = startAs("2", student);
        Activity today = openToday(main, 1, "练钢琴");
        setTime(today, 0, 45);
        rate(today, 8);
        today.findViewById(R.id.bt_release_status).performClick();
        until("release screen", () -> shadowOf(today).peekNextStartedActivity() != null);
        Activity release = next(today);
        assertEquals(ReleaseStatusActivity.class, release.getClass());
        ((EditText) view(release, R.id.et_comment)).setText("弹完了");
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        release.findViewById(R.id.rl_photo).performClick();
        popupButton(R.id.bt_delete_from_group).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(release).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(release);
        assertEquals(View.VISIBLE, release.findViewById(R.id.tv_delete_photo).getVisibility());
        release.findViewById(R.id.tv_finish).performClick();
        until("both closed", () -> release.isFinishing() && today.isFinishing());
        assertEquals("发表状态成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        JSONObject row = Grain.call("checkStuBoard", "s_id", student, "last_time", "2999-01-01 00-00-00").getJSONArray("resInf").getJSONObject(0);
        assertEquals("弹完了", row.getString("comments"));
        assertTrue(row.getString("finish_photo").startsWith("pic/result/thumbnail/"));
        View home = main.findViewById(R.id.rv_task);
        TodayTasksTest.pull(home);
        until("published", () -> texts(home, R.id.tv_finish).equals("[未完成, 已发表：0 时 45分]"));
    }
}
