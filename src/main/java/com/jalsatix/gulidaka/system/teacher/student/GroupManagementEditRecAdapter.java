/*
 * Binds editable group rows, each showing a group's name and member count with two icons. The edit
 * icon opens ChangeGroupNameActivity with the group's id and name as extras. The delete icon asks
 * for confirmation, then deleteGroup POSTs the id. On a "0" reply the item is removed from the
 * list shared with GroupManagementEditActivity and the rows are redrawn; other replies show a
 * failure toast.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagementEditRecAdapter extends RecyclerView.Adapter<GroupManagementEditRecAdapter.MyViewHolder>
{

    /**
     * The constructor replaces this with the caller's list, so the adapter and the activity see
     * the same items.
     */
    private ArrayList<GroupManagementItem> mGroupManagementItemList = new ArrayList<>();
    private Context mContext;

    public GroupManagementEditRecAdapter(Context context, ArrayList<GroupManagementItem> groupManagementItemList)
    {
        mContext = context;
        mGroupManagementItemList = groupManagementItemList;
    }

    @Override
    public int getItemCount()
    {
        return mGroupManagementItemList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // Captured at bind time for the click handlers below. A rebind of this holder replaces
        // both handlers with ones for the new item.
        final GroupManagementItem item = mGroupManagementItemList.get(position);
        final String group_id = item.getGroup_id();
        final String group_name = item.getGroup_name();

        holder.bindData(item);
        holder.iv_edit_group_name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // These keys match what ChangeGroupNameActivity reads from its extras.
                bundle.putString("group_id",group_id);
                bundle.putString("group_name",group_name);
                Intent intent = new Intent(mContext, ChangeGroupNameActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        holder.iv_delete_group.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty id skips the dialog, so tapping delete does nothing.
                if (!group_id.equals(""))
                {
                    new AlertDialog.Builder(mContext)
                            .setMessage("您确定要删除该分组？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item object is passed so it can be removed by value
                                    // after the server confirms, not by a position that may have
                                    // changed meanwhile.
                                    deleteGroup(group_id, item);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Empty handler: the dialog closes and nothing is sent.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });

    }

    /**
     * Runs only from the confirmation dialog and sends just g_id.
     */
    private void deleteGroup(String group_id, final GroupManagementItem item) {
        OkHttpUtils.post()
                .url(Constant.URL.DELETE_GROUP)
                .addParams("g_id", group_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On network failure the row stays and the user sees no message; only a
                        // log line is written.
                        LogUtils.i("DeleteGroup", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // "0" means deleted. Any other msg, such as "1", shows the generic
                            // failure toast and keeps the row.
                            if (msg.equals("0")) {
                                // remove(Object) finds the item by equals, so it works even if
                                // earlier rows were removed and positions moved.
                                mGroupManagementItemList.remove(item);
                                // The whole list is redrawn because the removed index is not
                                // tracked here.
                                GroupManagementEditRecAdapter.this.notifyDataSetChanged();
                                Toast.makeText(mContext, "成功删除分组", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "由于系统原因，删除分组失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the row stays.
                            e.printStackTrace();
                        }


                    }
                });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing parent with false gives the row the RecyclerView's layout params without
        // attaching it; RecyclerView attaches it later itself.
        MyViewHolder holder =
                new MyViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.group_management_edit_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView group_name;
        private TextView num_of_group;
        private ImageView iv_delete_group;
        private ImageView iv_edit_group_name;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            num_of_group = (TextView) itemView.findViewById(R.id.tv_num_of_group);
            iv_delete_group = (ImageView) itemView.findViewById(R.id.iv_delete_group);
            iv_edit_group_name = (ImageView) itemView.findViewById(R.id.iv_edit_group_name);
        }

        /**
         * Binds only text. The click listeners are set in onBindViewHolder, where the item's id
         * and name are at hand.
         */
        private void bindData(final GroupManagementItem groupManagementItem)
        {
            group_name.setText(groupManagementItem.getGroup_name());
            num_of_group.setText(groupManagementItem.getNum_of_group());

        }

    }
}
