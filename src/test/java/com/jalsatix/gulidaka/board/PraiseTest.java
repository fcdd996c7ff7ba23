/*
 * Checks the like button on a board row for the teacher and then for a student. The icon is
 * identified by the resource it was created from and the count by the row's text. The server's
 * stored count is polled until it agrees with what the row shows.
 */
package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PraiseTest extends BoardBase {

    static int icon(RecyclerView list, int position) {
        // Robolectric's shadow records the resource id a drawable came from, so icons are compared
        // as ids.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.iv_praise)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the like of the row and checks the icon and count it then shows. */
    static void like(RecyclerView list, int position, int icon, String count) {
        row(list, position).findViewById(R.id.iv_praise).performClick();
        assertEquals(icon, icon(list, position));
        assertEquals(count, text(row(list, position), R.id.tv_praise_count));
    }

    /** The likes the stand-in holds for the second row. */
    String likes() throws Exception {
        // Reads praise_count from the second entry of resInf in the server's board answer for this
        // teacher.
        return Grain.call("checkTchBoard", "t_id", teacher, "last_time", "2030-01-01 00-00-00")
                .getJSONArray("resInf").getJSONObject(1).getString("praise_count");
    }

    @Test
    public void teacherAndStudentLikeAndTakeBack() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, ming, 30, 7, "第一天");
        publish(DAY.plusDays(2), task, hong, 40, 8, "第二天");
        publish(DAY.plusDays(3), task, ming, 20, 6, "第三天");

        RecyclerView list = pad(start("1", teacher), 3);
        assertEquals(R.mipmap.like, icon(list, 2));
        like(list, 2, R.mipmap.green_like, "1");
        // Taking the like back shows an empty count rather than 0.
        like(list, 2, R.mipmap.like, "");
        like(list, 2, R.mipmap.green_like, "1");
        // The row changes at once; the server's count is polled until it agrees.
        until("teacher's like saved", () -> likes().equals("1"));
        closeScreens();

        list = pad(start("2", hong), 3);
        // The teacher's like shows in the count but not in this student's icon.
        assertEquals(R.mipmap.like, icon(list, 2));
        assertEquals("1", text(row(list, 2), R.id.tv_praise_count));
        like(list, 2, R.mipmap.green_like, "2");
        until("student's like saved", () -> likes().equals("2"));
        like(list, 2, R.mipmap.like, "1");
        until("student's like taken back", () -> likes().equals("1"));
    }
}
