package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Seeding and view helpers of the students tests. */
abstract class StudentsBase extends AppTestBase {

    /** A teacher with three students applying: {teacher, 张三, 李四, 王五}. */
    static String[] seed() throws Exception {
        // Slot 0 is the teacher. Slots 1 to 3 are filled below, so seed index i holds names[i -
        // 1].
        String[] ids = {Grain.user("1", Grain.phone(), "李老师"), null, null, null};
        String[] names = {"张三", "李四", "王五"};
        for (int i = 1; i <= 3; i++) {
            ids[i] = Grain.user("2", Grain.phone(), names[i - 1]);
            // The info "我是" + name is what the application list shows for each applicant.
            Grain.call("applyTch", "s_id", ids[i], "t_id", ids[0], "info", "我是" + names[i - 1]);
        }
        return ids;
    }

    /**
     * The indices are seed positions; the teacher accepts each of those applications.
     */
    static void accept(String[] s, int... students) {
        for (int i : students) {
            Grain.call("handleApply", "t_id", s[0], "s_id", s[i]);
        }
    }

    /** Creates a group holding the given students (by seed index); returns its id. */
    static String group(String[] s, String name, int... students) throws Exception {
        Grain.call("creGrp", "t_id", s[0], "grp_name", name);
        // The new group is taken to be the last one listed.
        org.json.JSONArray all = Grain.call("checkGrp", "t_id", s[0]).getJSONArray("grpInfo");
        String id = all.getJSONObject(all.length() - 1).getString("g_id");
        StringBuilder ids = new StringBuilder();
        for (int i : students) {
            // Ids are joined with a trailing ';', e.g. "a;b;" for two students.
            ids.append(s[i]).append(';');
        }
        Grain.call("editGrpStu", "g_id", id, "s_ids", ids.toString());
        return id;
    }

    /** Opens the students tab of the teacher's main screen; returns the fragment's view. */
    static View studentsTab(Activity main) {
        main.findViewById(R.id.rl_student).performClick();
        // Runs the pending fragment transaction so the tab's fragment and its view exist before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentByTag("1").getView();
    }

    /** Starts the app as the seeded teacher on the students tab; returns its list once it shows the groups. */
    static ExpandableListView tab(String[] s, int groups) {
        ExpandableListView elv = studentsTab(startAs("1", s[0])).findViewById(R.id.elv_student);
        // With nothing expanded, the child count equals the number of groups.
        until("groups", () -> elv.getChildCount() == groups);
        return elv;
    }

    /** The activity that from started last, checked to be of this class. */
    static Intent started(Activity from, Class<?> cls) {
        // Robolectric removes the intent it returns, so each call checks the next activity
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View row(ExpandableListView elv, int flat) {
        // getChildAt counts only attached rows, starting from the first visible one. A
        // scrolled-out position gives null.
        return elv.getChildAt(flat - elv.getFirstVisiblePosition());
    }

    /** The shown group rows as "name count ...". */
    static String groups(ExpandableListView elv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < elv.getChildCount(); i++) {
            View v = elv.getChildAt(i);
            // Group rows carry -1 under this tag key; child rows are skipped.
            if ((int) v.getTag(R.layout.child_group_item) == -1) {
                b.append(b.length() == 0 ? "" : " ").append(((TextView) v.findViewById(R.id.tv_group_name)).getText())
                        .append(' ').append(((TextView) v.findViewById(R.id.tv_total_num_student)).getText());
            }
        }
        return b.toString();
    }

    /** The list's row that shows this text, or null. */
    static View rowOf(ViewGroup list, String text) {
        // Only attached rows are searched, and the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View popup() {
        // Fails with a null pointer if no popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
