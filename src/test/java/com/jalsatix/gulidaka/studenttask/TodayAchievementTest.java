package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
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

    /** Plays the crop app: writes a small picture where the crop intent asked for it (or none) and returns. */
    static Intent crop(Activity release, boolean write) throws Exception {
        Intent crop = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.delete();
        if (write) {
            try (FileOutputStream file = new FileOutputStream(out)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
            }
        }
        shadowOf(release).receiveResult(crop, Activity.RESULT_OK, null);
        return crop;
    }

    /** Plays the gallery app: the picture picked is handed back. */
    static Intent gallery(Activity release, Uri picked) {
        release.findViewById(R.id.rl_photo).performClick();
        popupButton(R.id.bt_delete_student).performClick();
        Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return pick;
    }

    static JSONObject board(String student) throws Exception {
        return Grain.call("checkStuBoard", "s_id", student, "last_time", "2999-01-01 00-00-00").getJSONArray("resInf").getJSONObject(0);
    }

    /** Plays the media scanner that the platform asks about a file: Uri handed to the camera (targetSdk 22). */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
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
    @Config(shadows = MediaScanner.class)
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
        release.findViewById(R.id.rl_photo).performClick();
        popupButton(R.id.bt_delete_from_group).performClick();
        Intent camera = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
        crop(release, true);
        assertEquals(View.VISIBLE, release.findViewById(R.id.tv_delete_photo).getVisibility());
        release.findViewById(R.id.tv_finish).performClick();
        until("both closed", () -> release.isFinishing() && today.isFinishing());
        assertEquals("发表状态成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        JSONObject row = board(student);
        assertEquals("弹完了", row.getString("comments"));
        assertTrue(row.getString("finish_photo").startsWith("pic/result/thumbnail/"));
        View home = main.findViewById(R.id.rv_task);
        TodayTasksTest.pull(home);
        until("published", () -> texts(home, R.id.tv_finish).equals("[未完成, 已发表：0 时 45分]"));
    }

    @Test
    public void aPhotoFromTheGalleryCanBeRemovedBeforePublishing() throws Exception {
        seed("周老师");
        Grain.result(piano, student, 45, 8, null);
        Activity today = openToday(startAs("2", student), 1, "练钢琴");
        today.findViewById(R.id.bt_release_status).performClick();
        until("release screen", () -> shadowOf(today).peekNextStartedActivity() != null);
        Activity release = next(today);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        gallery(release, picked);
        assertEquals(picked, crop(release, true).getData());
        release.findViewById(R.id.tv_delete_photo).performClick();
        assertEquals(View.VISIBLE, release.findViewById(R.id.tv_add_photo).getVisibility());
        release.findViewById(R.id.tv_finish).performClick();
        until("published", release::isFinishing);
        assertEquals("", board(student).getString("finish_photo"));
        assertEquals("", board(student).getString("comments"));
    }

    @Test
    public void aMissingCropAndARefusedPublishAreTold() throws Exception {
        seed("周老师");
        String id = Grain.result(words, student, 30, 4, "背完了");
        Activity release = open(new Intent(RuntimeEnvironment.getApplication(), ReleaseStatusActivity.class).putExtra("task_result_id", id));
        gallery(release, Uri.parse("content://media/external/images/media/8"));
        crop(release, false);
        untilToast("截图失败");
        assertEquals(View.GONE, release.findViewById(R.id.tv_delete_photo).getVisibility());
        release.findViewById(R.id.tv_finish).performClick();
        untilToast("由于系统原因，发表状态失败");
        assertEquals(false, release.isFinishing());
    }
}
