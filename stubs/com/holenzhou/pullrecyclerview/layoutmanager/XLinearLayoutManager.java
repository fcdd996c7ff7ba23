// Stand-in for PullRecyclerView (HolenZhou/PullRecyclerView,
// com.holenzhou.pullrecyclerview.layoutmanager.XLinearLayoutManager): a small replacement with
// only the members this app uses.
package com.holenzhou.pullrecyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for {@link com.holenzhou.pullrecyclerview.PullRecyclerView}.
 */
public class XLinearLayoutManager extends LinearLayoutManager {

    public XLinearLayoutManager(Context context) {
        super(context);
    }
}
