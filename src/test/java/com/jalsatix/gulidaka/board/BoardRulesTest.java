/*
 * Checks board rules that depend on time of day, result visibility and header updates, each test
 * seeding one teacher, two linked students and a task through BoardBase. Results are published
 * with the server clock pinned, then the task-pad tab is opened and rows are read by adapter
 * position, the header at 0 and the newest result at 1. One test shifts the process's default time
 * zone and must restore it. Another compares real pixels and so runs in native graphics mode.
 */
package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.TaskPadEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.assertEquals;

public class BoardRulesTest extends BoardBase {

    @Test
    public void refreshJustAfterMidnightAsksWithTheWholeSeconds() throws Exception {
        seed();
        Activity main = start("1", teacher);
        // The zone is changed for the whole process, so it is restored in finally even when an
        // assertion fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            // The phone's zone is set so its clock reads 00:30:ss (ss from 7 to 50): kk writes the hour as 24,
            // and a result at 00:30:05 is older than that time but not older than 00:30:0 + the tens of ss.
            while (System.currentTimeMillis() % 60000 < 7000 || System.currentTimeMillis() % 60000 > 50000) {
                Thread.sleep(500);
            }
            // From the minutes since UTC midnight m, this gives the offset in minutes that puts
            // the local clock at 00:30, kept within -720..719: at UTC 15:00 m is 900, floorMod(30
            // - 900 + 720, 1440) is 1290, the offset is 570 minutes, and 15:00 plus 9:30 is 00:30.
            int offset = Math.floorMod(30 - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
            // LocalDate.now() reads the new default zone, so both results fall on the phone's
            // today, around the current local time.
            LocalDate today = LocalDate.now();
            publish(today.atTime(0, 29, 0), task, hong, 40, 8, "零点二十九分");
            publish(today.atTime(0, 30, 5), task, ming, 30, 7, "零点三十分");
            RecyclerView list = pad(main, 2);
            // Row 1 is the 00:30:05 result, shown with the today label and its own thirty minutes.
            assertEquals("今天: 00:30", text(row(list, 1), R.id.tv_date));
            assertEquals("今天完成:30分钟", text(row(list, 1), R.id.tv_today_finish));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void studentsSeeTheirOwnResultsAndThoseOfPublicClassmates() throws Exception {
        seed();
        String stranger = Grain.user("2", Grain.phone(), "小刚");
        publish(DAY.plusDays(1), task, ming, 30, 7, "小明的");
        publish(DAY.plusDays(2), task, hong, 40, 8, "小红的");
        Activity main = start("2", ming);
        // The student sees the classmate's result beside their own, and the header carries the
        // student's name.
        RecyclerView list = pad(main, 2);
        assertEquals("小明", text(row(list, 0), R.id.tv_name));
        assertEquals("小红的", text(row(list, 1), R.id.tv_task_content));

        // With the classmate's access set to 0, a pull leaves only the student's own row: one row
        // plus the header makes two items, and the empty-board warning stays hidden.
        Grain.call("setAccess", "s_id", hong, "access", "0");
        pull(main);
        until("private result gone", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("小明的", text(row(list, 1), R.id.tv_task_content));
        assertEquals(View.GONE, shown(main.getWindow().getDecorView(), R.id.tv_warn));
        // The first user's screens are closed before the unlinked student logs in.
        closeScreens();

        Activity other = start("2", stranger);
        // A student linked to no teacher gets zero rows, only the header, and the empty-board
        // warning.
        pad(other, 0);
        until("empty board", () -> shown(other.getWindow().getDecorView(), R.id.tv_warn) == View.VISIBLE);
    }

    /** Uploads a red picture through the given action. */
    static String red(String action) throws Exception {
        // Draws an all-red 16 by 16 image with AWT, encodes it as JPEG and sends it through the
        // same multipart upload the app uses.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return upload(action, out.toByteArray());
    }

    static boolean red(View header, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) header.findViewById(id)).getDrawable()).getBitmap();
        // Only the centre pixel's red channel is checked, against a threshold rather than 255,
        // because JPEG is lossy.
        return Color.red(bitmap.getPixel(8, 8)) > 200;
    }

    /**
     * Native graphics mode makes decoded bitmaps hold real pixels, which the red check reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerFollowsProfileChangesAndReloadsTheBoard() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, ming, 30, 7, "第一天");
        Activity main = start("1", teacher);
        RecyclerView list = pad(main, 1);
        View header = row(list, 0);

        // The server is changed first and the event posted after, so anything the board reloads
        // already holds the change; the event's number picks the header part: 2 the name, 0 the
        // head picture, 1 the cover.
        Grain.call("editTchName", "t_id", teacher, "t_name", "李老师");
        publish(DAY.plusDays(2), task, hong, 40, 8, "第二天");
        EventBus.getDefault().post(new TaskPadEvent("李老师", 2));
        // Three items are the header and two rows, so the name event also reloaded the board and
        // picked up the result published after it opened.
        until("new name and rows", () -> text(header, R.id.tv_name).equals("李老师") && list.getAdapter().getItemCount() == 3);

        String head = red("uploadHeadPic");
        Grain.call("editTchLogo", "t_id", teacher, "head_logo", head);
        EventBus.getDefault().post(new TaskPadEvent(head, 0));
        until("new head", () -> red(header, R.id.iv_task_pad_head));

        String cover = red("uploadHomePic");
        Grain.call("editTchHomePic", "t_id", teacher, "home_pic", cover);
        publish(DAY.plusDays(3), task, ming, 20, 6, "第三天");
        EventBus.getDefault().post(new TaskPadEvent(cover, 1));
        until("new cover and rows", () -> red(header, R.id.iv_task_pad_background) && list.getAdapter().getItemCount() == 4);
    }
}
