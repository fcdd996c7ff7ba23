package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;
import com.jalsatix.gulidaka.R;

import grain.Grain;

import static org.robolectric.Shadows.shadowOf;

/** Seeding and list helpers of the students tests. */
abstract class StudentsBase extends AppTestBase {

    /** A teacher with three students applying: {teacher, 张三, 李四, 王五}. */
    static String[] seed() throws Exception {
        String[] ids = {Grain.user("1", Grain.phone(), "李老师"), null, null, null};
        String[] names = {"张三", "李四", "王五"};
        for (int i = 1; i <= 3; i++) {
            ids[i] = Grain.user("2", Grain.phone(), names[i - 1]);
            Grain.call("applyTch", "s_id", ids[i], "t_id", ids[0], "info", "我是" + names[i - 1]);
        }
        return ids;
    }

    static void accept(String[] s, int... students) {
        for (int i : students) {
            Grain.call("handleApply", "t_id", s[0], "s_id", s[i]);
        }
    }

    /** Group id of the teacher's group at this position (0 = all students). */
    static String group(String[] s, int position) throws Exception {
        return Grain.call("checkGrp", "t_id", s[0]).getJSONArray("grpInfo").getJSONObject(position).getString("g_id");
    }

    /** Opens the students tab of the teacher's main screen; returns the fragment's view. */
    static View studentsTab(Activity main) {
        main.findViewById(R.id.rl_student).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentByTag("1").getView();
    }

    static View row(ExpandableListView elv, int flat) {
        return elv.getChildAt(flat - elv.getFirstVisiblePosition());
    }

    /** The shown group rows as "name count ...". */
    static String groups(ExpandableListView elv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < elv.getChildCount(); i++) {
            View v = elv.getChildAt(i);
            if ((int) v.getTag(R.layout.child_group_item) == -1) {
                b.append(b.length() == 0 ? "" : " ").append(((TextView) v.findViewById(R.id.tv_group_name)).getText())
                        .append(' ').append(((TextView) v.findViewById(R.id.tv_total_num_student)).getText());
            }
        }
        return b.toString();
    }

    /** The list's row that shows this text, or null. */
    static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
