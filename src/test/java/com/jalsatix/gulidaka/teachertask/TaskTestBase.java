package com.jalsatix.gulidaka.teachertask;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import grain.Grain;
import grain.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the teacher's task tests. */
abstract class TaskTestBase extends AppTestBase {

    /** A teacher with linked students of the given names; returns the ids, teacher first. */
    static String[] teacherWith(String... students) throws Exception {
        String[] ids = new String[students.length + 1];
        ids[0] = Grain.user("1", Grain.phone(), "李老师");
        for (int i = 0; i < students.length; i++) {
            ids[i + 1] = Grain.user("2", Grain.phone(), students[i]);
            Grain.link(ids[0], ids[i + 1]);
        }
        return ids;
    }

    static String day(int fromToday) {
        return LocalDate.now(Store.clock).plusDays(fromToday).toString();
    }

    /** The lists' rows, laid out on a tall screen: each row view in order (list = an AdapterView or RecyclerView, or a view holding one). */
    static List<View> rowViews(View list) {
        ViewGroup g = find(list);
        g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(g.getChildAt(i));
        }
        return out;
    }

    /** Texts of the view with this id in each row. */
    static List<String> rows(View list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(list)) {
            TextView t = row.findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static ViewGroup find(View v) {
        if (v instanceof android.support.v7.widget.RecyclerView || v instanceof android.widget.AdapterView) {
            return (ViewGroup) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Types the key into the box and presses the keyboard's search key. */
    static void search(EditText box, String key) {
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Opens the date dialog of the row and presses OK on the date; returns whether the dialog closed. */
    static boolean pickDate(Activity a, int row, String date) {
        click(a, row);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("date");
        LocalDate d = LocalDate.parse(date);
        ((DatePicker) f.getView().findViewById(R.id.dp_birthday)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        f.getView().findViewById(R.id.bt_date_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean closed = !f.isAdded();
        if (!closed) {
            ((DialogFragment) f).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return closed;
    }

    /** The row of the student of this name. */
    static View rowOf(View list, String name) {
        for (View row : rowViews(list)) {
            TextView t = row.findViewById(R.id.tv_student_name);
            if (t != null && name.equals(t.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no student " + name);
    }

    /** Ticks or unticks the student of this name in the picker's list. */
    static void tick(View list, String name) {
        rowOf(list, name).findViewById(R.id.checkbox).performClick();
    }
}
