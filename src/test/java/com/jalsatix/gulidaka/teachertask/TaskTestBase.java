/*
 * Shared helpers for the teacher-side task tests. They seed users and links, give dates and
 * time-shifted seeding through the shared Store.clock, and read list rows after forcing a tall
 * layout. They also pick dates in the date dialog and walk the gallery-and-crop path for an
 * uploaded logo. laid() finds the first RecyclerView or AdapterView under a view and lays it out
 * at 1080×6000, so that the row helpers see more than the default bounds allow.
 */
package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import grain.Grain;
import grain.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the teacher's task tests. */
abstract class TaskTestBase extends AppTestBase {

    /**
     * A seeding step that may throw checked exceptions, so seeding calls can be passed as lambdas.
     */
    interface Seed {
        void run() throws Exception;
    }

    /** A teacher and linked students; ids, teacher first. */
    static String[] teacherWith(String... students) throws Exception {
        String[] ids = new String[students.length + 1];
        // Type "1" users are teachers and type "2" users are students; every student is linked to
        // the teacher.
        ids[0] = Grain.user("1", Grain.phone(), "李老师");
        for (int i = 0; i < students.length; i++) {
            ids[i + 1] = Grain.user("2", Grain.phone(), students[i]);
            Grain.link(ids[0], ids[i + 1]);
        }
        return ids;
    }

    static String day(int fromToday) {
        // Computed from Store.clock, so dates follow any shift onDay has in place.
        return LocalDate.now(Store.clock).plusDays(fromToday).toString();
    }

    /** Seeds as if today were that many days away. */
    static void onDay(int days, Seed seed) throws Exception {
        Clock real = Store.clock;
        // Shifts the shared clock by whole days, and the finally block puts the real clock back
        // even when seeding fails.
        Store.clock = Clock.offset(real, Duration.ofDays(days));
        try {
            seed.run();
        } finally {
            Store.clock = real;
        }
    }

    static void idle() {
        // Runs the tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The list in this view, laid out tall. */
    static ViewGroup laid(View v) {
        // Measured and laid out at an exact 1080×6000, so the list creates child views for as many
        // rows as fit.
        if (v instanceof RecyclerView || v instanceof AdapterView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 6000);
            return (ViewGroup) v;
        }
        // Depth-first search returns the first list found; it returns null when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup r = laid(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    static View row(View list, int i) {
        // The index counts laid-out children, not adapter positions.
        return laid(list).getChildAt(i);
    }

    /** The shown texts of the view with this id in the rows: "[a, b]". */
    static String rows(View list, int id) {
        List<String> out = new ArrayList<>();
        // laid() runs again on each pass, so the row count and rows reflect the latest data.
        for (int i = 0; i < laid(list).getChildCount(); i++) {
            TextView t = row(list, i).findViewById(id);
            // Rows without the view, or with it not visible, are skipped.
            if (t != null && t.getVisibility() == View.VISIBLE) {
                out.add(t.getText().toString());
            }
        }
        return out.toString();
    }

    static String shown(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Every text is followed by '|', so the result ends with one too.
            b.append(text(a, id)).append('|');
        }
        return b.toString();
    }

    static View rowOf(View list, String name) {
        // Searches rows in order and returns the first whose student name equals name.
        for (int i = 0; ; i++) {
            if (name.equals(text(row(list, i), R.id.tv_student_name))) {
                return row(list, i);
            }
        }
    }

    static String text(View v, int id) {
        TextView t = v.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    static void tick(View list, String name) {
        rowOf(list, name).findViewById(R.id.checkbox).performClick();
    }

    static void search(EditText box, String key) {
        box.setText(key);
        // Sends the search editor action, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static View popup() {
        // The content of the last popup window the application showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static final int TITLE = R.id.tv_task_title;

    static void untilRows(View list, int id, String expected) {
        until(expected, () -> rows(list, id).equals(expected));
    }

    /** Picks the date in the row's dialog; whether the dialog closed itself. */
    static boolean pickDate(Activity a, int row, String date) {
        click(a, row);
        idle();
        // The date dialog is the support fragment tagged "date".
        DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("date");
        LocalDate d = LocalDate.parse(date);
        ((DatePicker) f.getView().findViewById(R.id.dp_birthday)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        f.getView().findViewById(R.id.bt_date_accept).performClick();
        idle();
        // A refused date leaves the dialog open; it is dismissed here so that the next pick opens
        // a new one.
        boolean closed = !f.isAdded();
        if (!closed) {
            f.dismiss();
            idle();
        }
        return closed;
    }

    /** A gallery logo; the crop app writes a picture or an empty file. */
    static void logo(Activity a, boolean picture) throws Exception {
        ShadowActivity shadow = shadowOf(a);
        // Drains earlier start requests, so the next read returns the gallery pick started below.
        while (shadow.getNextStartedActivityForResult() != null) {
            // drops the earlier starts
        }
        click(a, R.id.rl_task_logo);
        popup().findViewById(R.id.bt_select_from_file).performClick();
        // The gallery returns a content Uri as the picked image.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The crop output file is always created; without a picture it stays empty.
        try (FileOutputStream o = new FileOutputStream(out)) {
            if (picture) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // With a picture, waits until the crop file is gone; an empty file has no wait.
        until("logo uploaded", () -> !picture || !out.exists());
    }
}
