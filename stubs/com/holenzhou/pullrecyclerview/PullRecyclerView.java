// Stand-in for PullRecyclerView (HolenZhou/PullRecyclerView,
// com.holenzhou.pullrecyclerview.PullRecyclerView): a small replacement with only the members
// this app uses. It has no resources of its own; its views are built in code.
package com.holenzhou.pullrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.holenzhou.pullrecyclerview.layoutmanager.XLinearLayoutManager;

/**
 * A RecyclerView inside a SwipeRefreshLayout. A pull (when enabled) or {@link #autoRefresh()}
 * shows the spinner and calls {@code onPullRefresh()}; {@link #refreshNoPull()} calls it at once
 * without the spinner. When the user scrolls the last row into view (and load-more is enabled)
 * a "loading" footer is shown and {@code onLoadMore()} is called once. Only one refresh or
 * load-more runs at a time; {@link #stopRefresh()} and {@link #stopLoadMore()} end them and
 * notify the adapter that its data changed.
 */
public class PullRecyclerView extends FrameLayout {

    public interface OnRecyclerRefreshListener {
        void onPullRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    private XLinearLayoutManager mLayoutManager;
    private BaseRecyclerAdapter<?> mAdapter;
    private OnRecyclerRefreshListener mListener;

    private boolean mLoadMoreEnabled;
    private boolean mLoadDoneTipEnabled;
    private int mLoadDoneTipRes;
    private boolean mRefreshing;
    private boolean mLoading;

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mLoading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (mRefreshing) {
                    // A refresh started by refreshNoPull is still running; its stopRefresh hides
                    // the spinner.
                    return;
                }
                mRefreshing = true;
                mListener.onPullRefresh();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mLoadMoreEnabled || mLoading || mRefreshing || dy <= 0) {
                    return;
                }
                if (mLayoutManager.findLastVisibleItemPosition() != mAdapter.getItemCount() - 1) {
                    return;
                }
                mLoading = true;
                // The adapter may not change inside a scroll callback, so the footer is added
                // right after it.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.mShowFooter = true;
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                        mListener.onLoadMore();
                    }
                });
            }
        });
    }

    public void setLayoutManager(XLinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(BaseRecyclerAdapter<?> adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public void setColorSchemeResources(int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void enablePullRefresh(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void enableLoadMore(boolean enable) {
        mLoadMoreEnabled = enable;
    }

    /**
     * Only stores the setting; this stand-in shows no load-done tip.
     */
    public void enableLoadDoneTip(boolean enable, int tipRes) {
        mLoadDoneTipEnabled = enable;
        mLoadDoneTipRes = tipRes;
    }

    public void setOnRecyclerRefreshListener(OnRecyclerRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Inflates the header layout once; it stays at adapter position 0.
     */
    public void addHeaderView(int layoutRes) {
        mAdapter.mHeaderView = LayoutInflater.from(getContext()).inflate(layoutRes, mRecyclerView,
                false);
        mAdapter.notifyDataSetChanged();
    }

    public void setHeaderTextView(int viewId, String text) {
        View view = findHeaderView(viewId);
        if (view != null) {
            ((TextView) view).setText(text);
        }
    }

    public void setHeaderImageView(int viewId, String imageUrl) {
        View view = findHeaderView(viewId);
        if (view != null) {
            Glide.with(getContext()).load(imageUrl).asBitmap().into((ImageView) view);
        }
    }

    private View findHeaderView(int viewId) {
        return mAdapter.mHeaderView.findViewById(viewId);
    }

    /**
     * Calls {@code onPullRefresh()} at once, without showing the spinner.
     */
    public void refreshNoPull() {
        mRefreshing = true;
        mListener.onPullRefresh();
    }

    /**
     * Scrolls to the top, shows the spinner and calls {@code onPullRefresh()}.
     */
    public void autoRefresh() {
        mRecyclerView.scrollToPosition(0);
        mSwipeRefreshLayout.setRefreshing(true);
        mRefreshing = true;
        mListener.onPullRefresh();
    }

    public void stopRefresh() {
        mRefreshing = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    public void stopLoadMore() {
        mLoading = false;
        mAdapter.mShowFooter = false;
        mAdapter.notifyDataSetChanged();
    }
}
