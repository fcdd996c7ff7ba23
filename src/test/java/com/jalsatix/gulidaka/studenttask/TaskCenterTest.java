package com.jalsatix.gulidaka.studenttask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;

import grain.Grain;
import grain.Store;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCenterTest extends StudentTaskBase {

    static Activity openCenter(Activity main) {
        main.findViewById(R.id.rl_me).performClick();
        until("me tab", () -> main.findViewById(R.id.rl_task_center) != null);
        main.findViewById(R.id.rl_task_center).performClick();
        return next(main);
    }

    /** The grain stand-in's day is the given one. */
    static void on(LocalDate day) {
        Store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(ChronoUnit.DAYS.between(LocalDate.now(), day)));
    }

    static String month(LocalDate day) {
        return day.getYear() + "年" + day.getMonthValue() + "月";
    }

    /** Colour of the shown month's calendar at the given day, just inside the left edge of its cell or near its circle. */
    static int color(View calendar, int day, boolean edge) {
        Bitmap bitmap = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float header = 30 * calendar.getResources().getDisplayMetrics().density;
        float w = calendar.getWidth() / 7f, h = (calendar.getHeight() - header) / 6;
        float x = w * (index % 7) + (edge ? 2 : w / 2 - Math.min(w, h) * 0.4f * 0.8f);
        return bitmap.getPixel((int) x, (int) (header + h * (index / 7) + h / 2));
    }

    static Sheet read(File file) throws Exception {
        return Workbook.getWorkbook(file).getSheet(0);
    }

    static void search(Activity center, String key) {
        ((EditText) view(center, R.id.et_search_task)).setText(key);
        center.findViewById(R.id.iv_search).performClick();
    }

    File report() {
        return new File(Environment.getExternalStorageDirectory() + "/guli/TaskReport/小明-练钢琴-周老师-" + studentPhone.substring(7) + ".xls");
    }

    /** Two tasks running from day 3 to day 17 of this month; piano has results on days 5, 9 and 12 (the last published). */
    void seedMonth() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        try {
            on(first.plusDays(2));
            seed("周老师");
            on(first.plusDays(4));
            Grain.result(piano, student, 30, 6, null);
            on(first.plusDays(8));
            Grain.result(piano, student, 45, 8, null);
            on(first.plusDays(11));
            Grain.result(piano, student, 85, 7, "弹完了");
        } finally {
            Store.clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void taskCentreAndCalendar() throws Exception {
        seedMonth();
        Activity center = openCenter(startAs("2", student));
        View list = center.findViewById(R.id.rv_task);
        until("tasks", () -> rows(list).size() == 2);
        int today = LocalDate.now().getDayOfMonth();
        String status = today < 3 ? "未开始" : today > 17 ? "已结束" : "正在进行";
        assertEquals("[" + status + ", " + status + "]", texts(list, R.id.tv_finish));
        search(center, "钢琴");
        until("found", () -> texts(list, R.id.tv_task_title).equals("[练钢琴]"));
        rows(list).get(0).findViewById(R.id.rl_task_content).performClick();
        Activity calendar = next(center);
        until("results", () -> text(calendar, R.id.tv_hour).equals("2"));
        assertEquals("练钢琴", text(calendar, R.id.tv_title));
        assertEquals("小明", text(calendar, R.id.tv_student_name));
        assertEquals("40", text(calendar, R.id.tv_minute));
        assertEquals("53", text(calendar, R.id.tv_average));
        assertEquals("3.50", text(calendar, R.id.tv_score));

        View month = calendar.findViewById(R.id.monthDateView);
        assertEquals(Color.parseColor("#2BB673"), color(month, 12, false));
        assertEquals(Color.parseColor("#DDF3E8"), color(month, 3, true));
        assertEquals(Color.WHITE, color(month, 2, true));
        assertEquals(Color.WHITE, color(month, 18, true));
        LocalDate now = LocalDate.now();
        calendar.findViewById(R.id.iv_left).performClick();
        assertEquals(month(now.minusMonths(1)), text(calendar, R.id.date_text));
        calendar.findViewById(R.id.tv_today).performClick();
        calendar.findViewById(R.id.iv_right).performClick();
        assertEquals(month(now.plusMonths(1)), text(calendar, R.id.date_text));

        calendar.findViewById(R.id.bt_export).performClick();
        Sheet sheet = read(report());
        assertEquals(4, sheet.getRows());
        assertEquals("日期", sheet.getCell(0, 0).getContents());
        assertEquals("打卡排名", sheet.getCell(6, 0).getContents());
        assertEquals(now.withDayOfMonth(5).toString(), sheet.getCell(0, 1).getContents());
        assertEquals("85", sheet.getCell(1, 3).getContents());
        assertEquals("弹完了", sheet.getCell(5, 3).getContents());
        assertEquals("重新导出", text(calendar, R.id.bt_export));

        new FileOutputStream(report()).close();
        calendar.findViewById(R.id.bt_export).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该文件已存在,是否覆盖?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilToast("保存成功!\n保存路径为：" + report().getPath());
        assertEquals(4, read(report()).getRows());

        calendar.findViewById(R.id.bt_open_excel).performClick();
        Intent viewer = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.ms-excel", viewer.getType());
        assertEquals(Uri.fromFile(report()), viewer.getData());
    }

    @Test
    public void searchBoxRules() throws Exception {
        seed("周老师");
        Activity center = openCenter(startAs("2", student));
        View list = center.findViewById(R.id.rv_task);
        until("tasks", () -> rows(list).size() == 2);
        search(center, "钢琴");
        until("found", () -> rows(list).size() == 1);
        EditText box = view(center, R.id.et_search_task);
        box.getText().delete(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[练钢琴]", texts(list, R.id.tv_task_title));
        box.getText().clear();
        until("restored when empty", () -> rows(list).size() == 2);
        search(center, "跑步");
        until("no match", () -> shows(list.getRootView(), "没有搜索到相关任务哦!"));
        search(center, "  ");
        untilToast("对不起搜索输入不能为空！");
        until("blank restores", () -> rows(list).size() == 2 && !shows(list.getRootView(), "没有搜索到相关任务哦!"));
    }

    Activity calendar(String task) {
        return open(new Intent(RuntimeEnvironment.getApplication(), CalendarTaskAchievementActivity.class)
                .putExtra("task_id", task).putExtra("student_id", student));
    }

    @Test
    public void emptyAndUnknownCalendars() throws Exception {
        seed("周老师");
        Activity empty = calendar(words);
        until("loaded", () -> text(empty, R.id.tv_title).equals("背单词"));
        assertEquals("0 0 0 0", text(empty, R.id.tv_hour) + " " + text(empty, R.id.tv_minute) + " "
                + text(empty, R.id.tv_average) + " " + text(empty, R.id.tv_score));
        empty.findViewById(R.id.bt_open_excel).performClick();
        untilToast("您还没导出文件!");
        calendar("no-such-task");
        untilToast("获取任务完成情况失败");
    }

    @Test
    public void aReportMadeEarlierIsFoundAndACancelledOverwriteKeepsIt() throws Exception {
        seedMonth();
        Activity first = calendar(piano);
        until("results", () -> text(first, R.id.tv_hour).equals("2"));
        first.findViewById(R.id.bt_export).performClick();
        long written = report().lastModified();
        Activity again = calendar(piano);
        until("report found", () -> text(again, R.id.bt_export).equals("重新导出"));
        again.findViewById(R.id.bt_open_excel).performClick();
        assertEquals(Uri.fromFile(report()), shadowOf(again).getNextStartedActivity().getData());
        again.findViewById(R.id.bt_export).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(written, report().lastModified());
        assertEquals(4, read(report()).getRows());
    }
}
