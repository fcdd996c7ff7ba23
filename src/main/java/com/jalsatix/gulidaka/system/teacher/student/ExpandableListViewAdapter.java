/*
 * Feeds an ExpandableListView with student groups as parent rows and their students as child rows.
 * Parents come from an ordered list, and each parent's students sit in a map keyed by that parent
 * object. Counts, child data and views therefore all go through
 * mChildGroupItems.get(mParentGroupItems.get(groupPosition)). Group rows show the name and student
 * count; child rows show avatar, name and signature, and a tap opens StudentDetailActivity.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter
{
    /**
     * Lookups use HashMap key equality on ParentGroupItem, so a parent finds its students only if
     * it equals a key stored here. A parent with no entry shows zero children.
     */
    public Map<ParentGroupItem, ArrayList<ChildGroupItem>> mChildGroupItems = new HashMap<>();
    public ArrayList<ParentGroupItem> mParentGroupItems = new ArrayList<>();
    private Context mContext;

    /**
     * Only swaps the reference; the list view keeps its old rows until notifyDataSetChanged is
     * called. The same holds for setParentGroupItems.
     */
    public void setChildGroupItems(Map<ParentGroupItem, ArrayList<ChildGroupItem>> childGroupItems) {
        mChildGroupItems = childGroupItems;
    }

    public ExpandableListViewAdapter(Context context,
                                     ArrayList<ParentGroupItem> parentGroupItemList,
                                     Map<ParentGroupItem, ArrayList<ChildGroupItem>> childGroupItems
    ) {
        mContext = context;
        mParentGroupItems = parentGroupItemList;
        mChildGroupItems = childGroupItems;
    }

    public void setParentGroupItems(ArrayList<ParentGroupItem> parentGroupItems) {
        mParentGroupItems = parentGroupItems;
    }

    @Override
    public int getGroupCount()
    {
        /*获取总的父控件数，及组的数量*/
        return mParentGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        /*获取子控件数,及每组中包含的数量*/
        // 该组没有子项列表时返回0，否则返回列表大小
        return mChildGroupItems.get(mParentGroupItems.get(groupPosition)) == null ?
                0 : mChildGroupItems.get(mParentGroupItems.get(groupPosition)).size();
    }

    /**
     * Callers that cast this result must expect an ArrayList<ChildGroupItem>, not a
     * ParentGroupItem, or null when the parent has no map entry.
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        /*获取该组的子项列表*/
        return mChildGroupItems.get(mParentGroupItems.get(groupPosition));
    }

    /**
     * The list view asks for children only below the count from getChildrenCount. A group reaching
     * this method therefore has a non-empty list in the map.
     */
    @Override
    public Object getChild(int groupPosition, final int childPosition)
    {
        /*获取子控件的数据源或 子控件的内容*/
        return mChildGroupItems.get(mParentGroupItems.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, and hasStableIds reports them as stable. Child ids repeat across
     * groups: the first child of every group has id 0.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        /*获取groupId*/
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        /*获取childId，即子项在组内的位置*/
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        /*该方法决定每个子选项是否可以选择*/
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        /*
        * 参数：
        * groupPosition :组的位置
        * isExpanded：是否为展开状态
        * convertView：可复用的View
        * parent：父容器
        * */

        // tag 中记录组的位置，子项位置记为 -1，用于区分组视图和子视图

        if (convertView == null)
        {
            // Inflated with no parent, so the root layout params of parent_group_item are not
            // applied.
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.parent_group_item,
                    null);
        }

        // Both tags are rewritten on every bind because a recycled view still carries the tags of
        // its earlier position. The layout ids serve only as unique tag keys.
        convertView.setTag(R.layout.parent_group_item, groupPosition);
        convertView.setTag(R.layout.child_group_item, AdapterView.INVALID_POSITION);

        TextView tv_parent_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        TextView tv_num_total_student = (TextView) convertView.findViewById(R.id.tv_total_num_student);

        tv_parent_group_name.setText(mParentGroupItems.get(groupPosition).getGroup_name());
        tv_num_total_student.setText(mParentGroupItems.get(groupPosition).getNum_group());

        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // 只有组被展开时才会调用
        final int parentIndex = groupPosition;
        // Final copies for the click listener below. They fix the positions at bind time, and a
        // rebind of this view installs a new listener with new positions.
        final int childIndex = childPosition;

        if (convertView == null)
        {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.child_group_item,
                    null);
        }

        convertView.setTag(R.layout.parent_group_item, groupPosition);
        convertView.setTag(R.layout.child_group_item, childPosition);

        ImageView iv_student_head = (ImageView) convertView.findViewById(R.id.iv_student_head);
        TextView tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
        TextView tv_student_signature = (TextView) convertView.findViewById(R.id.tv_student_signature);

        // A new listener is set on each bind, replacing the one left from the view's previous
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The group position travels as a String (group 2 becomes "2"), so the receiver
                // must read it with getString.
                bundle.putString("parent_index", parentIndex + "");
                // The student is looked up at click time from whatever collections the adapter
                // holds at that moment, not from the values bound earlier.
                bundle.putString("student_id", mChildGroupItems.get(mParentGroupItems.get(parentIndex)).get(childIndex).getStudent_id());
                bundle.putString("group_id", mParentGroupItems.get(parentIndex).getGroup_id());
                Intent intent = new Intent(mContext, StudentDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // The stored head path is appended to Constant.URL.BASE_URL. asBitmap makes Glide decode
        // the image as a still bitmap.
        Glide.with(mContext)
                .load(Constant.URL.BASE_URL + mChildGroupItems.get(mParentGroupItems.get(groupPosition)).get(childPosition).getStudent_head_url())
                .asBitmap()
                .into(iv_student_head);

        tv_student_name.setText(mChildGroupItems.get(mParentGroupItems.get(groupPosition)).get(childPosition).getName());
        tv_student_signature.setText(mChildGroupItems.get(mParentGroupItems.get(groupPosition)).get(childPosition).getSignature());

        return convertView;
    }


}
