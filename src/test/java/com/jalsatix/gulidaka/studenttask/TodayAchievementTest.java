/*
 * Robolectric tests of the student's screen for today's work on one task and of publishing a
 * status with a photo. Helpers drive the time picker, touch the star bar at a computed x, and play
 * the camera, gallery and crop apps through result intents. The crop helper writes a JPEG, or no
 * file, at the EXTRA_OUTPUT path the app asked for. The published comment and photo are read back
 * from the board call. The tests cover saving, the zero-time refusal, a lookup that fails, the
 * locked screen after publishing, and a crop that yields no picture.
 */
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
import com.jalsatix.gulidaka.system.student.homepage.TodayAchievementActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's time and self score, and publishing a status. */
public class TodayAchievementTest extends StudentTaskBase {

    /** The media scanner, asked by the platform about the camera's file: Uri (targetSdk 22). */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            // Hands back the file's own file: Uri.
            return Uri.fromFile(file);
        }
    }

    static Activity openToday(Activity main, int row, String title) {
        return openRow(main, row, R.id.rl_task_content, R.id.tv_title, title);
    }

    /** Touches the stars at the given half-star rate. */
    static void rate(Activity today, int rate) {
        View stars = view(today, R.id.srv_ratable);
        float d = stars.getResources().getDisplayMetrics().density;
        // Star size is the smallest of 28dp, a fifth of the width left after 24dp, and the bar's
        // height.
        float size = Math.min(28 * d, Math.min((stars.getWidth() - 24 * d) / 5, stars.getHeight()));
        // Each star and its 6dp gap are treated as two halves of (size + 6dp) / 2, and the touch
        // lands in the middle of the rate-th half. With d = 1 and size 28, rate 7 gives x = 6.5 ×
        // 17 = 110.5, which is 3.5 stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (rate - 0.5f) * (size + 6 * d) / 2, size / 2, 0));
    }

    static void setTime(Activity today, int hour, int minute) {
        // Clicking the work-time row first brings up the picker, so the picker is set only after
        // this click.
        click(today, R.id.rl_work_time);
        ((TimePicker) view(today, R.id.tp_time_picker)).setHour(hour);
        ((TimePicker) view(today, R.id.tp_time_picker)).setMinute(minute);
    }

    static Activity release(Activity today) {
        click(today, R.id.bt_release_status);
        // The release screen may start asynchronously, so the helper waits until an activity is
        // queued before taking it.
        until("release screen", () -> shadowOf(today).peekNextStartedActivity() != null);
        return next(today);
    }

    /** Taps the photo box and a popup button; the outside app started hands back its result. */
    static void photo(Activity release, int button, String action, Intent data) {
        click(release, R.id.rl_photo);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // The intent is the one the popup button started for a result; its action shows which
        // outside app was asked for.
        Intent intent = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        shadowOf(release).receiveResult(intent, Activity.RESULT_OK, data);
    }

    /** The crop app writes a picture where its intent asks (or none) and returns. */
    static Intent crop(Activity release, boolean write) throws Exception {
        Intent crop = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Output goes to the path the crop intent names in EXTRA_OUTPUT.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Deleting first means write = false leaves no file at all, rather than an old one.
        out.delete();
        // try-with-resources skips a null resource, so the same block serves both cases.
        try (FileOutputStream file = write ? new FileOutputStream(out) : null) {
            if (write) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
            }
        }
        // RESULT_OK with no data, as the app is expected to read the picture from the output path.
        shadowOf(release).receiveResult(crop, Activity.RESULT_OK, null);
        return crop;
    }

    static JSONObject board(String student) throws Exception {
        // Takes the first entry of the student's board.
        return Grain.call("checkStuBoard", "s_id", student, "last_time", "2999-01-01 00-00-00").getJSONArray("resInf").getJSONObject(0);
    }

    @Test
    public void timeAndSelfScore() throws Exception {
        seed();
        Activity main = startAs("2", student);
        Activity today = openToday(main, 1, "练钢琴");
        assertEquals("周老师 " + in(0) + " " + in(14), all(today, R.id.tv_teacher, R.id.tv_release_time, R.id.tv_end_time));
        // 1 hour 25 minutes with rate 7, that is 3.5 stars.
        setTime(today, 1, 25);
        rate(today, 7);
        assertEquals("1小时 25分钟 3.5分", all(today, R.id.tv_work_time, R.id.tv_star));
        click(today, R.id.bt_save_status);
        untilToast("保存完成情况成功");
        // Reopening the row reloads the saved time and score.
        assertEquals("1小时 25分钟 3.5分", all(openToday(main, 1, "练钢琴"), R.id.tv_work_time, R.id.tv_star));

        Activity other = openToday(main, 0, "背单词");
        rate(other, 4);
        click(other, R.id.bt_save_status);
        untilToast("对不起，任务完成时间不能为0");
        // Clearing the toasts makes the next wait see a new toast from release, not the one left
        // by save.
        ShadowToast.reset();
        click(other, R.id.bt_release_status);
        untilToast("对不起，任务完成时间不能为0");
    }

    /** Without the record that the lookup gives, save and release send nothing. */
    @Test
    public void noSaveOrReleaseWithoutTheRecord() throws Exception {
        seed();
        Activity main = startAs("2", student);
        // Task id 0 matches no record, so the lookup fails.
        Activity today = open(new Intent(main, TodayAchievementActivity.class).putExtra("task_id", "0"));
        untilToast("获取任务完成情况失败");
        setTime(today, 0, 30);
        ShadowToast.reset();
        click(today, R.id.bt_release_status);
        // The toast is asserted right after the click, so the refusal comes synchronously.
        assertEquals("获取任务完成情况失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(today, R.id.bt_save_status);
        assertEquals("获取任务完成情况失败", ShadowToast.getTextOfLatestToast());
        // No release screen was started.
        assertEquals(null, shadowOf(today).getNextStartedActivity());
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void publishAStatusWithAPhoto() throws Exception {
        seed();
        Activity main = startAs("2", student);
        Activity today = openToday(main, 1, "练钢琴");
        setTime(today, 0, 45);
        Activity release = release(today);
        ((EditText) view(release, R.id.et_comment)).setText("弹完了");
        // The camera is asked for without result data; the picture comes through the crop step.
        photo(release, R.id.bt_delete_from_group, MediaStore.ACTION_IMAGE_CAPTURE, null);
        crop(release, true);
        assertEquals(View.VISIBLE, vis(release, R.id.tv_delete_photo));
        click(release, R.id.tv_finish);
        until("both closed", () -> release.isFinishing() && today.isFinishing());
        assertEquals("发表状态成功", ShadowToast.getTextOfLatestToast());
        assertEquals("弹完了", board(student).getString("comments"));
        assertTrue(board(student).getString("finish_photo").startsWith("pic/result/thumbnail/"));
        View home = main.findViewById(R.id.rv_task);
        TodayTasksTest.pull(home);
        // The home list, once refreshed, marks the piano task as published with 0 hours 45
        // minutes.
        until("published", () -> texts(home, R.id.tv_finish).equals("[未完成, 已发表：0 时 45分]"));
        Activity locked = openToday(main, 1, "练钢琴");
        // Once published, the release button shows its locked text and the save button is gone.
        assertEquals("您已发布状态 " + View.GONE, text(locked, R.id.bt_release_status) + " " + vis(locked, R.id.bt_save_status));
        rate(locked, 9);
        // The rate 9 touch does not change the score.
        assertEquals("0.0分", text(locked, R.id.tv_star));
        assertFalse(locked.findViewById(R.id.bt_release_status).isClickable());
    }

    @Test
    public void aGalleryPhotoThatFailsToCropIsLeftOut() throws Exception {
        seed();
        // The seeded 45-minute result gives the task a non-zero time, so release is allowed
        // without setting one.
        Grain.result(piano, student, 45, 8, null);
        Activity release = release(openToday(startAs("2", student), 1, "练钢琴"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        photo(release, R.id.bt_delete_student, Intent.ACTION_PICK, new Intent().setData(picked));
        // The picked gallery Uri is passed to the crop app as its data.
        assertEquals(picked, crop(release, false).getData());
        // With no file at the output path, the photo is dropped and the status goes out without
        // it.
        untilToast("截图失败");
        assertEquals(View.GONE, vis(release, R.id.tv_delete_photo));
        click(release, R.id.tv_finish);
        until("published", release::isFinishing);
        assertEquals("", board(student).getString("finish_photo"));
    }
}
