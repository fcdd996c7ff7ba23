package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.jalsatix.gulidaka.R;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class DbgTest extends BoardBase {
    @Test
    public void dbg() throws Exception {
        seed();
        publish(DAY.plusDays(1), task, ming, 30, 7, "a");
        Activity main = start("1", teacher);
        RecyclerView list = pad(main, 1);
        SwipeRefreshLayout swipe = find(main.findViewById(R.id.pull_recycler_view), SwipeRefreshLayout.class);
        System.out.println("DBG enabled=" + swipe.isEnabled() + " h=" + swipe.getHeight() + " canUp=" + list.canScrollVertically(-1));
        publish(DAY.plusDays(2), task, hong, 30, 7, "b");
        pull(main);
        System.out.println("DBG refreshing=" + swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("DBG refreshing=" + swipe.isRefreshing() + " count=" + list.getAdapter().getItemCount());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("DBG refreshing=" + swipe.isRefreshing() + " count=" + list.getAdapter().getItemCount());
    }
}
