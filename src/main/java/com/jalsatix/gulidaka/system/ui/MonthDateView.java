/*
 * Draws one month of a task calendar on its own canvas, without child views. The shown month is
 * kept as a year plus a zero-based month. The constructor starts at the current month; the arrow
 * methods move it by one month with Calendar arithmetic, and setTodayToView jumps back to now.
 * Each of these refreshes the title TextView and redraws. At draw time the days are laid out from
 * the weekday of the 1st, days between the task's start and end dates are shaded, and days with
 * results in the map for the shown month are circled. The data setters do not redraw, so callers
 * must invalidate the view themselves.
 */
package com.jalsatix.gulidaka.system.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalsatix.gulidaka.system.student.me.CalendarTaskResultItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One month of a task calendar: a row of weekday names (Sunday first) over six weeks of days.
 * Days inside the task period get a light green band, days with a check-in a green circle, and
 * today's number is green. The shown month is written to the TextView as e.g. "2017年5月".
 */
public class MonthDateView extends View {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six rows fit any month: 31 days plus the largest offset of 6 needs 37 cells, fewer than 42.
     */
    private static final int ROW_COUNT = 6;
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_WEEK = Color.parseColor("#8A8A8A");
    private static final int COLOR_GREEN = Color.parseColor("#2BB673");
    private static final int COLOR_PERIOD = Color.parseColor("#DDF3E8");

    /**
     * resultDays holds getFinish_date strings and they are matched by equality against this
     * format, so a result marks a day only when it is written as yyyy-MM-dd.
     */
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int mShownYear;
    /** Calendar.MONTH value, 0 = January. */
    private int mShownMonth;
    private TextView mTextView;
    /**
     * The empty default means no period band is drawn until a list of at least two dates is set.
     */
    private List<Date> mStartEndDates = new ArrayList<>();
    /**
     * Only the year and month of each key are checked, so any date inside a month can serve as
     * that month's key.
     */
    private Map<Date, List<CalendarTaskResultItem>> mFinalResultMap = new TreeMap<>();

    private Paint mTextPaint;
    private Paint mWeekPaint;
    private Paint mBackPaint;
    private float mHeaderHeight;
    private float mDefaultRowHeight;

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // dp are converted to px: at density 2 the header is 60px and each default row is 88px.
        mHeaderHeight = 30 * density;
        mDefaultRowHeight = 44 * density;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setColor(COLOR_WEEK);
        mWeekPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This runs before setTextView, so mTextView is still null here and updateText skips;
        // setTextView writes the title later.
        showMonth(Calendar.getInstance());
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
        updateText();
    }

    /**
     * Index 0 is the first day of the task and index 1 the last.
     */
    public void setStartEndDates(List<Date> startEndDates) {
        // The list is kept as given and is not copied; a null list would throw at size() in
        // onDraw.
        mStartEndDates = startEndDates;
    }

    /**
     * One entry per month of the task; each list holds that month's results.
     */
    public void setFinalResultMap(Map<Date, List<CalendarTaskResultItem>> finalResultMap) {
        mFinalResultMap = finalResultMap;
    }

    public void onLeftClick() {
        moveMonth(-1);
    }

    public void onRightClick() {
        moveMonth(1);
    }

    public void setTodayToView() {
        showMonth(Calendar.getInstance());
        invalidate();
    }

    private void moveMonth(int amount) {
        Calendar calendar = Calendar.getInstance();
        // clear() and day 1 make sure adding a month never spills over from a long month; e.g.
        // December 2017 plus 1 becomes January 2018, with the year rolling over.
        calendar.clear();
        calendar.set(mShownYear, mShownMonth, 1);
        calendar.add(Calendar.MONTH, amount);
        showMonth(calendar);
        invalidate();
    }

    private void showMonth(Calendar calendar) {
        mShownYear = calendar.get(Calendar.YEAR);
        mShownMonth = calendar.get(Calendar.MONTH);
        updateText();
    }

    private void updateText() {
        if (mTextView != null) {
            mTextView.setText(mShownYear + "年" + (mShownMonth + 1) + "月");
        }
    }

    /**
     * The yyyy-MM-dd dates of the shown month that have a check-in. A result counts as in the
     * activity's totals: some minutes, or a self score of zero or more.
     */
    private Set<String> getResultDays() {
        Set<String> days = new HashSet<>();
        Calendar keyCalendar = Calendar.getInstance();
        for (Map.Entry<Date, List<CalendarTaskResultItem>> entry : mFinalResultMap.entrySet()) {
            keyCalendar.setTime(entry.getKey());
            // Items are not checked against the shown month themselves; an item dated outside it
            // is added to the set but never matches a drawn day string.
            if (keyCalendar.get(Calendar.YEAR) != mShownYear || keyCalendar.get(Calendar.MONTH) != mShownMonth) {
                continue;
            }
            for (CalendarTaskResultItem item : entry.getValue()) {
                // E.g. 0 minutes with a self score of -1 is not marked, while 0 minutes with a
                // self score of 0 is.
                if (item.getTotal_minutes() > 0 || item.getSelf_score() >= 0) {
                    days.add(item.getFinish_date());
                }
            }
        }
        return days;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for seven square cells of the default row height; resolveSize lets an exact size
        // from the layout win.
        int width = (int) (7 * mDefaultRowHeight);
        int height = (int) (mHeaderHeight + ROW_COUNT * mDefaultRowHeight);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = getWidth() / 7f;
        // The real view size is used, so cells stretch to whatever size the layout gives.
        float rowHeight = (getHeight() - mHeaderHeight) / ROW_COUNT;

        Paint.FontMetrics weekMetrics = mWeekPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent places the text's visual
        // centre on the header's middle.
        float weekBaseline = mHeaderHeight / 2 - (weekMetrics.ascent + weekMetrics.descent) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], columnWidth * i + columnWidth / 2, weekBaseline, mWeekPaint);
        }

        String startDay = null;
        String endDay = null;
        // With fewer than two dates both stay null; checking startDay alone below is enough
        // because both are set together.
        if (mStartEndDates.size() >= 2) {
            startDay = mDayFormat.format(mStartEndDates.get(0));
            endDay = mDayFormat.format(mStartEndDates.get(1));
        }
        Set<String> resultDays = getResultDays();
        String today = mDayFormat.format(new Date());

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mShownYear, mShownMonth, 1);
        // E.g. a month that starts on a Wednesday gives DAY_OF_WEEK 4 minus SUNDAY 1, so offset is
        // 3 and the 1st sits in column 3.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Paint.FontMetrics dayMetrics = mTextPaint.getFontMetrics();
        // The circle's diameter is 80% of the shorter side of a cell.
        float radius = Math.min(columnWidth, rowHeight) * 0.4f;

        for (int day = 1; day <= dayCount; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            String dayString = mDayFormat.format(calendar.getTime());
            // E.g. with offset 3, day 10 gives index 12, which is column 5 in row 1.
            int index = offset + day - 1;
            float left = columnWidth * (index % 7);
            float top = mHeaderHeight + rowHeight * (index / 7);
            float centerX = left + columnWidth / 2;
            float centerY = top + rowHeight / 2;

            // yyyy-MM-dd strings compare in date order.
            if (startDay != null && dayString.compareTo(startDay) >= 0 && dayString.compareTo(endDay) <= 0) {
                mBackPaint.setColor(COLOR_PERIOD);
                // The band spans the full column width and the circle's height, so neighbouring
                // days join into one strip; the circle is drawn after it and sits on top.
                canvas.drawRect(left, centerY - radius, left + columnWidth, centerY + radius, mBackPaint);
            }
            // A check-in day shows white text on green even when it is today; today gets green
            // text only when it has no check-in.
            if (resultDays.contains(dayString)) {
                mBackPaint.setColor(COLOR_GREEN);
                canvas.drawCircle(centerX, centerY, radius, mBackPaint);
                mTextPaint.setColor(Color.WHITE);
            } else if (dayString.equals(today)) {
                mTextPaint.setColor(COLOR_GREEN);
            } else {
                mTextPaint.setColor(COLOR_TEXT);
            }
            canvas.drawText(String.valueOf(day), centerX, centerY - (dayMetrics.ascent + dayMetrics.descent) / 2, mTextPaint);
        }
    }
}
