/*
 * Orders completion items by ascending check-in rank; rank 0 is mapped to Integer.MAX_VALUE, so
 * ranks 0, 2, 1 sort as 1, 2, 0.
 */
package com.jalsatix.gulidaka.system.teacher.homepage.comparator;

import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionItem;

import java.util.Comparator;

/**
 * 按打卡排名升序，第一名在前；未打卡(排名0)在最后
 */
public class RankComparator implements Comparator<TodayCompletionItem> {

    @Override
    public int compare(TodayCompletionItem lhs, TodayCompletionItem rhs) {
        int a = lhs.getRank() == 0 ? Integer.MAX_VALUE : lhs.getRank();
        int b = rhs.getRank() == 0 ? Integer.MAX_VALUE : rhs.getRank();
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
