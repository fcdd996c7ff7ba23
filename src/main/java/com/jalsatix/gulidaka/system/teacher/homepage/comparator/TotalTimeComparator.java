/*
 * Sorts items by total practice time, largest first; the times are parsed from strings, and a null
 * or non-numeric time throws NumberFormatException during the sort.
 */
package com.jalsatix.gulidaka.system.teacher.homepage.comparator;

import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionItem;

import java.util.Comparator;

/**
 * 按累计练习时间降序
 */
public class TotalTimeComparator implements Comparator<TodayCompletionItem> {

    @Override
    public int compare(TodayCompletionItem lhs, TodayCompletionItem rhs) {
        int a = Integer.parseInt(rhs.getSum_time());
        int b = Integer.parseInt(lhs.getSum_time());
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
