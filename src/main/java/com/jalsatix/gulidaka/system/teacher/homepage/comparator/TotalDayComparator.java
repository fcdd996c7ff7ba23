/*
 * Sorts items by total check-in days, largest first, by comparing the right item against the left,
 * so 12 days comes before 5.
 */
package com.jalsatix.gulidaka.system.teacher.homepage.comparator;

import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionItem;

import java.util.Comparator;

/**
 * 按累计打卡天数降序
 */
public class TotalDayComparator implements Comparator<TodayCompletionItem> {

    @Override
    public int compare(TodayCompletionItem lhs, TodayCompletionItem rhs) {
        int a = rhs.getTotal_day();
        int b = lhs.getTotal_day();
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
