// Stand-in for PullRecyclerView (HolenZhou/PullRecyclerView,
// com.holenzhou.pullrecyclerview.BaseViewHolder): a small replacement with only the members this
// app uses.
package com.holenzhou.pullrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of {@link BaseRecyclerAdapter}; looks views up inside the row.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }
}
