/*
 * Checks that the about and usage-help pages open from both the student and the teacher profile,
 * show the title and a line of text for that role, and close by the back arrow.
 */
package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertTrue;

public class AboutHelpTest extends ProfileBase {

    /**
     * Depth-first search of the view tree for a shown TextView whose text contains part. The loop
     * stops at the first matching child, and a view that is not a group ends the recursion.
     */
    static boolean has(View v, String part) {
        boolean found = v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part);
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = has(((ViewGroup) v).getChildAt(i), part);
        }
        return found;
    }

    /** Opens the page from the profile row, finds its title and text, and closes it by the back arrow. */
    static void page(Activity host, int row, String title, String line) {
        host.findViewById(row).performClick();
        Activity page = next(host);
        // The body line is matched with has, which accepts a substring of a longer text.
        assertTrue(title, shows(root(page), title) && has(root(page), line));
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutAndUsageHelpOpenFromBothProfilesAndClose() throws Exception {
        Activity student = profile("2", Grain.user("2", Grain.phone(), "小明"));
        page(student, R.id.rl_about_guli, "关于咕哩打卡", "坚持每一天，进步看得见。");
        page(student, R.id.rl_usage_help, "学生使用说明", "1. 添加老师：");
        // The student host is finished before the app is started again as the teacher.
        student.finish();
        Activity teacher = profile("1", Grain.user("1", Grain.phone(), "王老师"));
        page(teacher, R.id.rl_about_guli, "关于咕哩打卡", "坚持每一天，进步看得见。");
        page(teacher, R.id.rl_usage_help, "老师使用说明", "1. 添加学生：");
    }
}
