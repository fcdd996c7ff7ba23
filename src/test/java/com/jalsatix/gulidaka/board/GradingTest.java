/*
 * Covers the teacher's two ways to comment on a board row, the inline box and the grading screen
 * opened from the row's star, and what a student sees afterwards. Each check reads a row as its
 * score, a bar, then the teacher label with the comment or a dash when the comment is hidden. A
 * row's whole state is therefore compared as one string.
 */
package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GradingTest extends BoardBase {

    /** From the row's star: touches the stars at this share of their width, sets the comment, saves. */
    void grade(Activity main, RecyclerView list, int position, float at, String score, String comment, boolean delete) throws Exception {
        row(list, position).findViewById(R.id.iv_star).performClick();
        Activity grading = next(main);
        View stars = grading.findViewById(R.id.srv_teacher_score);
        long t = SystemClock.uptimeMillis();
        // Down and up at one point set the stars from the touch's share of the width: 0.65 is 3.25
        // of five stars and reads 3.5, 0.05 is 0.25 and reads 0.5, 0.99 is 4.95 and reads 5.0.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stars.getWidth() * at, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stars.getWidth() * at, 10, 0));
        assertEquals(score + "分", text(grading, R.id.tv_score));
        ((EditText) grading.findViewById(R.id.et_comment)).setText(comment);
        ((CheckBox) grading.findViewById(R.id.cb_delete_comment)).setChecked(delete);
        grading.findViewById(R.id.bt_save).performClick();
        // The toast and then the finish are awaited, so the board is read only after the grading
        // screen is gone.
        untilToast("评价成功");
        until("grading closed", grading::isFinishing);
    }

    /** The row's teacher score and comment as shown, "-" when the comment is hidden. */
    static String graded(RecyclerView list, int position) {
        View row = row(list, position);
        return text(row, R.id.tv_star_count) + "|" + (shown(row, R.id.tv_teacher_comment) == View.VISIBLE
                ? text(row, R.id.tv_teacher_name) + text(row, R.id.tv_teacher_comment) : "-");
    }

    @Test
    public void teacherCommentsAndGradesRowsThatStudentsThenSee() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, ming, 30, 7, "第一天");
        publish(DAY.plusDays(2), task, hong, 40, 8, "第二天");
        publish(DAY.plusDays(3), task, ming, 20, 6, "第三天");
        Activity main = start("1", teacher);
        RecyclerView list = pad(main, 3);

        // Rows 1 to 3 are the third, second and first day, newest first.
        EditText box = row(list, 1).findViewById(R.id.et_teacher_comment);
        // Blank text counts as empty and is refused with a toast.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        untilToast("评论不能为空!");
        // The padded comment shows trimmed after the teacher label, with no score yet.
        box.setText(" 弹得好 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until("inline comment", () -> graded(list, 1).equals("|老师评价：弹得好"));
        assertEquals(View.GONE, shown(row(list, 1), R.id.et_teacher_comment));
        list.getAdapter().notifyDataSetChanged(); // bound again, the row keeps the comment
        assertEquals("|老师评价：弹得好", graded(list, 1));

        grade(main, list, 2, 0.65f, "3.5", "注意指法", false);
        // Saving with an empty comment and delete unchecked sets only the score; the comment stays
        // hidden and the inline box stays shown.
        grade(main, list, 3, 0.05f, "0.5", "", false);
        assertEquals("|老师评价：弹得好", graded(list, 1));
        assertEquals("3.5|老师评价：注意指法", graded(list, 2));
        assertEquals("0.5|-", graded(list, 3));
        assertEquals(View.VISIBLE, shown(row(list, 3), R.id.et_teacher_comment));

        // With delete checked, the earlier inline comment is removed and the box comes back.
        grade(main, list, 1, 0.99f, "5.0", "", true);
        assertEquals("5.0|-", graded(list, 1));
        assertEquals(View.VISIBLE, shown(row(list, 1), R.id.et_teacher_comment));
        closeScreens();

        // The student sees the same scores and comments but never the inline box, and a tap on the
        // star starts no activity.
        Activity student = start("2", ming);
        RecyclerView seen = pad(student, 3);
        assertEquals("5.0|-", graded(seen, 1));
        assertEquals("3.5|老师评价：注意指法", graded(seen, 2));
        assertEquals("0.5|-", graded(seen, 3));
        assertEquals(View.GONE, shown(row(seen, 3), R.id.et_teacher_comment));
        row(seen, 2).findViewById(R.id.iv_star).performClick();
        assertNull(shadowOf(student).getNextStartedActivity());
    }
}
