/*
 * Provides a seeded teacher, a linked student and two tasks ending fourteen days after
 * Store.clock's today, plus helpers that move that clock, open the task center from the me tab,
 * search, and read rows from the task list. The fields are set only by seed(), which a test must
 * call before reading them. rows() forces a measure and layout of the RecyclerView at a fixed 1080
 * by 4000 size before collecting its children, so rows exist without a drawn window. list() finds
 * that RecyclerView whether the given view is one or wraps one, and texts(), openRow() and
 * editSearch() all read rows through rows().
 */
package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import grain.Grain;
import grain.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A teacher 周老师 who released two running tasks (练钢琴 easy, 背单词 hard) to a linked student 小明. */
abstract class StudentTaskBase extends AppTestBase {
    String teacher, student, studentPhone, piano, words;

    /**
     * Returns the date days ahead of Store.clock's today in LocalDate's yyyy-MM-dd form.
     */
    static String in(int days) {
        return LocalDate.now(Store.clock).plusDays(days).toString();
    }

    /** The stand-in's day is the given one. */
    static void on(LocalDate day) {
        // Offsets the clock by the whole days between the real today and day, so
        // LocalDate.now(Store.clock) reads day; for today plus 3 the offset is three days, and
        // later in() calls follow it.
        Store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(ChronoUnit.DAYS.between(LocalDate.now(), day)));
    }

    void seed() throws Exception {
        teacher = Grain.user("1", Grain.phone(), "周老师");
        studentPhone = Grain.phone();
        student = Grain.user("2", studentPhone, "小明");
        Grain.link(teacher, student);
        piano = Grain.task(teacher, "练钢琴", "1", in(14), student);
        words = Grain.task(teacher, "背单词", "2", in(14), student);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static int vis(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Joins the views' texts with single spaces and no leading space.
     */
    static String all(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(text(activity, id));
        }
        return out.toString();
    }

    static Activity openCenter(Activity main) {
        click(main, R.id.rl_me);
        // The task-center entry is looked up only after the me tab has put it in the view tree.
        until("me tab", () -> main.findViewById(R.id.rl_task_center) != null);
        click(main, R.id.rl_task_center);
        return next(main);
    }

    /** Waits for two rows in the list, taps the view in the row and waits for the title on the screen it opened. */
    static Activity openRow(Activity from, int row, int view, int titleView, String title) {
        View list = from.findViewById(R.id.rv_task);
        // Exactly two rows, the two seeded tasks, are expected; row indexes them in layout order.
        until("rows", () -> rows(list).size() == 2);
        rows(list).get(row).findViewById(view).performClick();
        Activity opened = next(from);
        until("opened", () -> text(opened, titleView).equals(title));
        return opened;
    }

    static void search(Activity activity, int box, String key) {
        ((EditText) view(activity, box)).setText(key);
        click(activity, R.id.iv_search);
    }

    /** Deleting the first letter keeps the n rows found; emptying the box brings back all. */
    static void editSearch(Activity activity, int box, View list, int n, int all) {
        EditText text = view(activity, box);
        // The count after deleting one letter is checked after a single main-looper idle with no
        // waiting, so the filtering must follow the text change itself.
        text.getText().delete(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, rows(list).size());
        text.getText().clear();
        until("restored when empty", () -> rows(list).size() == all);
    }

    /** The RecyclerView itself, or the one inside a PullRecyclerView. */
    static RecyclerView list(View v) {
        // Searches children depth first and returns the first RecyclerView found; a plain view
        // that is not a RecyclerView yields null.
        for (int i = 0; !(v instanceof RecyclerView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return v instanceof RecyclerView ? (RecyclerView) v : null;
    }

    /** The rows shown, after a layout pass. */
    static List<View> rows(View root) {
        RecyclerView rv = list(root);
        // The fixed exact size lays out rows even when the view has never been drawn, so rows
        // below a real screen's height also count.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    static String texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(root)) {
            // Returns, for example, "[练钢琴, 背单词]" from List.toString, one entry per row in layout
            // order; each row must hold a TextView with this id.
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out.toString();
    }
}
