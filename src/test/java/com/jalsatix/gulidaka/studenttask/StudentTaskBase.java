package com.jalsatix.gulidaka.studenttask;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatix.gulidaka.AppTestBase;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import grain.Grain;
import grain.Store;

/** A teacher who released two running tasks (练钢琴 easy, 背单词 hard) to a linked student. */
abstract class StudentTaskBase extends AppTestBase {
    String teacher, student, studentPhone, piano, words;

    static String in(int days) {
        return LocalDate.now(Store.clock).plusDays(days).toString();
    }

    void seed(String teacherName) throws Exception {
        teacher = Grain.user("1", Grain.phone(), teacherName);
        studentPhone = Grain.phone();
        student = Grain.user("2", studentPhone, "小明");
        Grain.link(teacher, student);
        piano = Grain.task(teacher, "练钢琴", "1", in(14), student);
        words = Grain.task(teacher, "背单词", "2", in(14), student);
    }

    static RecyclerView list(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The rows shown, top to bottom, after a layout pass. */
    static List<View> rows(View root) {
        RecyclerView rv = list(root);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /** Text of the given view in each row shown. */
    static String texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(root)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out.toString();
    }
}
