/*
 * Binds the icon list to grid cells, each showing an image, a description and a checkbox, and
 * keeps at most one item selected when taps go through the cell. The selection lives in the items'
 * own flags, so it survives view recycling and the owning activity can read it from the list it
 * passed in.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;

import java.util.ArrayList;

/**
 * 自定义Adapter
 *
 */
public class SelectLogoAdapter extends RecyclerView.Adapter<SelectLogoAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<LogoItem> mLogoItemList;

    public SelectLogoAdapter(Context context, ArrayList<LogoItem> logoItemList){
        mContext = context;
        mLogoItemList = logoItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated against parent without attaching it, so the cell layout's size
        // parameters take effect.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.logo_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LogoItem item = mLogoItemList.get(position);
        holder.bindData(item, position);
    }

    @Override
    public int getItemCount() {
        return mLogoItemList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private TextView tv_description;
        private CheckBox cb_selection;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_logo = (ImageView)itemView.findViewById(R.id.iv_logo_container);
            tv_description = (TextView)itemView.findViewById(R.id.tv_logo_detail);
            cb_selection = (CheckBox)itemView.findViewById(R.id.cb_select);
        }

        public void bindData(final LogoItem item, final int pos){
            iv_logo.setImageResource(item.getLogo_id());
            tv_description.setText(item.getLogo_description());
            // Set on every bind because a recycled cell's checkbox keeps the previous item's
            // state.
            cb_selection.setChecked(item.isSelected());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a ticked cell just clears it; tapping an unticked one ticks it and
                    // then clears every other item.
                    if(cb_selection.isChecked()){
                        cb_selection.setChecked(false);
                        item.setSelected(false);
                    }else {
                        cb_selection.setChecked(true);
                        item.setSelected(true);
                        resetOtherViews(pos);
                    }
                }
            });
        }

        /**
         * 重置其他同级别view的状态
         *
         * @param currentPos
         */
        private void resetOtherViews(int currentPos){
            for(int i = 0; i < mLogoItemList.size(); i ++){
                if(i != currentPos){
                    mLogoItemList.get(i).setSelected(false);
                }
            }
            // Rebinds every cell so the cleared items' checkboxes redraw unticked, which also
            // refreshes the positions captured by the click listeners.
            notifyDataSetChanged();
        }
    }
}
