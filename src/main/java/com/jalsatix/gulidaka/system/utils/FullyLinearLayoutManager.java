package com.jalsatix.gulidaka.system.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for a list that wraps its content inside a scrolling parent.
 * The support library's auto-measure already measures every child in that case.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * The one-argument super constructor gives a vertical, non-reversed layout.
     */
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
