/*
 * Robolectric tests of the student's task centre and of one task's month calendar, drawn with
 * native graphics. A month of results is seeded with the clock moved, then the centre's list is
 * searched. The chosen task's calendar is checked by its totals, by sampled pixel colours and by
 * paging between months. The same calendar exports a spreadsheet report: the first export waits
 * for storage permission, a later one asks before overwriting, and the open button hands the file
 * to a viewer. The second test covers editing the search box, a task with no results and an
 * unknown task id.
 */
package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import grain.Grain;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native mode makes calendar.draw paint real pixels into the bitmap, which color() reads; in the
 * legacy graphics mode those pixels would not reflect the drawing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCenterTest extends StudentTaskBase {

    /** Colour of the calendar, showing this month, at the day: at its cell's left edge, or inside its circle. */
    static int color(View calendar, int day, boolean edge) {
        // Renders the whole calendar into an ARGB_8888 bitmap so that single pixels can be
        // sampled.
        Bitmap bitmap = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        // Calendar.getInstance holds the current time, so only the shown month matches when the
        // calendar has not been paged away.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Index of the day's cell in a grid whose weeks start on Sunday. If the 1st is a Wednesday
        // (DAY_OF_WEEK 4), day 12 gives 4 - 1 + 12 - 1 = 14, which is column 0 of row 2.
        int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        // The first 30dp are a header above six equal rows of seven cells.
        float header = 30 * calendar.getResources().getDisplayMetrics().density;
        float w = calendar.getWidth() / 7f, h = (calendar.getHeight() - header) / 6;
        // With edge set, x is 2px inside the cell's left edge; otherwise it is 0.32 of the smaller
        // cell side left of the centre, still inside the circle drawn there.
        float x = w * (index % 7) + (edge ? 2 : w / 2 - Math.min(w, h) * 0.32f);
        // y is the vertical middle of the cell's row.
        return bitmap.getPixel((int) x, (int) (header + h * (index / 7) + h / 2));
    }

    File report() {
        // The file name joins the fixed student, task and teacher names with studentPhone from its
        // eighth character on.
        return new File(Environment.getExternalStorageDirectory() + "/guli/TaskReport/小明-练钢琴-周老师-" + studentPhone.substring(7) + ".xls");
    }

    /** Both tasks run from day 3 to day 17 of this month; piano has results on days 5, 9 and 12 (published). */
    void seedMonth() throws Exception {
        // Days are counted from the 1st, so plusDays(2) is day 3, plusDays(4) is day 5, and so on.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        try {
            on(first.plusDays(2));
            seed();
            on(first.plusDays(4));
            // The minutes and self scores of the three days (30/6, 45/8, 85/7) produce the totals
            // and averages asserted in the tests.
            Grain.result(piano, student, 30, 6, null);
            on(first.plusDays(8));
            Grain.result(piano, student, 45, 8, null);
            on(first.plusDays(11));
            Grain.result(piano, student, 85, 7, "弹完了");
        } finally {
            // Restoring today's date inside finally keeps later steps on the real date even when
            // seeding throws.
            on(LocalDate.now());
        }
    }

    @Test
    public void taskCentreAndCalendar() throws Exception {
        seedMonth();
        Activity center = openCenter(startAs("2", student));
        View list = center.findViewById(R.id.rv_task);
        until("tasks", () -> rows(list).size() == 2);
        int day = LocalDate.now().getDayOfMonth();
        // The expected status of both rows follows from today's position against the day 3 to day
        // 17 span.
        String status = day < 3 ? "未开始" : day > 17 ? "已结束" : "正在进行";
        assertEquals("[" + status + ", " + status + "]", texts(list, R.id.tv_finish));
        search(center, R.id.et_search_task, "钢琴");
        until("found", () -> texts(list, R.id.tv_task_title).equals("[练钢琴]"));
        rows(list).get(0).findViewById(R.id.rl_task_content).performClick();
        Activity calendar = next(center);
        // 30 + 45 + 85 = 160 minutes, shown as 2 hours and 40 minutes.
        until("results", () -> text(calendar, R.id.tv_hour).equals("2"));
        // The average is 160 / 3 = 53 minutes. The score is (6 + 8 + 7) / 3 = 7 halves, that is
        // 3.50.
        assertEquals("练钢琴 小明 2 40 53 3.50", all(calendar, R.id.tv_title, R.id.tv_student_name, R.id.tv_hour, R.id.tv_minute, R.id.tv_average, R.id.tv_score));
        View days = calendar.findViewById(R.id.monthDateView);
        // Day 12 has a result, so its circle is sampled.
        assertEquals(Color.parseColor("#2BB673"), color(days, 12, false));
        // Days 3, 2 and 18 are sampled at the cell edge: day 3 lies inside the task span, days 2
        // and 18 lie just outside it.
        assertEquals(Color.parseColor("#DDF3E8"), color(days, 3, true));
        assertEquals(Color.WHITE, color(days, 2, true));
        assertEquals(Color.WHITE, color(days, 18, true));
        DateTimeFormatter month = DateTimeFormatter.ofPattern("yyyy年M月");
        click(calendar, R.id.iv_left);
        assertEquals(LocalDate.now().minusMonths(1).format(month), text(calendar, R.id.date_text));
        // Returning to today before the right arrow makes that arrow land on next month rather
        // than on the current one.
        click(calendar, R.id.tv_today);
        click(calendar, R.id.iv_right);
        assertEquals(LocalDate.now().plusMonths(1).format(month), text(calendar, R.id.date_text));

        click(calendar, R.id.bt_export);
        // Without storage permission the first export writes no file and leaves the button label
        // unchanged.
        assertEquals("导出表格 false", text(calendar, R.id.bt_export) + " " + report().exists());
        PermissionsRequest asked = shadowOf(calendar).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The permission is granted in the shadow application and the result is handed to the
        // activity by hand, as the platform would deliver it.
        calendar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        jxl.Sheet sheet = Workbook.getWorkbook(report()).getSheet(0);
        // One header row plus one row for each of the three result days.
        assertEquals(4, sheet.getRows());
        assertEquals("日期 打卡排名", sheet.getCell(0, 0).getContents() + " " + sheet.getCell(6, 0).getContents());
        assertEquals(LocalDate.now().withDayOfMonth(5).toString(), sheet.getCell(0, 1).getContents());
        // Row 3 is day 12, with 85 minutes, 7 halves shown as 3.5, and its comment.
        assertEquals("85 3.5 弹完了", sheet.getCell(1, 3).getContents() + " " + sheet.getCell(2, 3).getContents()
                + " " + sheet.getCell(5, 3).getContents());
        assertEquals("重新导出", text(calendar, R.id.bt_export));
        // Truncates the report to zero bytes so that the next export finds an existing file.
        new FileOutputStream(report()).close();
        click(calendar, R.id.bt_export);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该文件已存在,是否覆盖?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the overwrite leaves the empty file untouched.
        assertEquals(0, report().length());
        click(calendar, R.id.bt_export);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("保存成功!\n保存路径为：" + report().getPath());
        // Accepting the overwrite writes the full report again.
        assertEquals(4, Workbook.getWorkbook(report()).getSheet(0).getRows());

        click(calendar, R.id.bt_open_excel);
        Intent viewer = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.ms-excel", viewer.getAction() + " " + viewer.getType());
        assertEquals(Uri.fromFile(report()), viewer.getData());
    }

    @Test
    public void searchBoxAndEmptyOrUnknownCalendars() throws Exception {
        seed();
        Activity center = openCenter(startAs("2", student));
        View list = center.findViewById(R.id.rv_task);
        until("tasks", () -> rows(list).size() == 2);
        search(center, R.id.et_search_task, "钢琴");
        until("found", () -> rows(list).size() == 1);
        // The search box is edited while the result is narrowed to 1 of the 2 rows.
        editSearch(center, R.id.et_search_task, list, 1, 2);
        // The vocabulary task has no results, so every total shows 0.
        Activity empty = openRow(center, 0, R.id.rl_today_completion, R.id.tv_title, "背单词");
        assertEquals("0 0 0 0", all(empty, R.id.tv_hour, R.id.tv_minute, R.id.tv_average, R.id.tv_score));
        // Opening before any export has written the report only gives a hint toast.
        click(empty, R.id.bt_open_excel);
        untilToast("您还没导出文件!");
        // An id that matches no task makes the result lookup fail.
        open(new Intent(RuntimeEnvironment.getApplication(), CalendarTaskAchievementActivity.class)
                .putExtra("task_id", "no-such-task").putExtra("student_id", student));
        untilToast("获取任务完成情况失败");
    }
}
