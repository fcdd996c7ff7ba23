/*
 * Shows a list of groups in a RecyclerView, one row per GroupManagementItem with its name and
 * count, and opens SelectStudentActivity for the tapped group. The adapter keeps the list
 * reference the caller passes in rather than a copy, so the owner must call a notify method after
 * changing that list.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;

import java.util.ArrayList;

public class GroupManagementRecAdapter extends RecyclerView.Adapter<GroupManagementRecAdapter.MyViewHolder> {

    /**
     * This initial list is replaced by the constructor's argument, which must not be null because
     * getItemCount reads its size.
     */
    private ArrayList<GroupManagementItem> mGroupManagementItemList = new ArrayList<GroupManagementItem>();
    private Context mContext;


    public GroupManagementRecAdapter(Context context, ArrayList<GroupManagementItem> groupManagementItemList){
        mContext = context;
        mGroupManagementItemList = groupManagementItemList;
    }

    @Override
    public int getItemCount() {
        return mGroupManagementItemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GroupManagementItem st = mGroupManagementItemList.get(position);
        // The id is read at bind time and captured as final, so the listener set here sends the id
        // of the item bound to this row; a reused holder gets a new listener on its next bind.
        final String group_id = st.getGroup_id();
        holder.bindData(st);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // SelectStudentActivity receives the group id plus "type" and
                // "is_first_start_activity", both set to "0".
                bundle.putString("group_id", group_id);
                bundle.putString("type", "0");
                bundle.putString("is_first_start_activity", "0");
                Intent intent = new Intent(mContext, SelectStudentActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
            .inflate(R.layout.group_management_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView group_name,
                num_of_group;

        public MyViewHolder(View itemView) {
            super(itemView);
            group_name = (TextView)itemView.findViewById(R.id.tv_group_name);
            num_of_group = (TextView)itemView.findViewById(R.id.tv_num_of_group);
        }

        /**
         * Called on every bind, so a recycled holder always shows the name and count of its
         * current item.
         */
        private void bindData(GroupManagementItem groupManagementItem){
            group_name.setText(groupManagementItem.getGroup_name());
            num_of_group.setText(groupManagementItem.getNum_of_group());
        }
    }
}
