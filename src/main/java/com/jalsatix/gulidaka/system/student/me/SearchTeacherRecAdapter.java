/*
 * Feeds a RecyclerView with rows inflated from child_group_item, one for each TeacherListItem in
 * the list given to the constructor. Each bind loads the teacher's head image through Glide from
 * the base URL plus the item's relative path, then fills in the name and signature. Tapping a row
 * opens one of two activities depending on the item's type. It passes the teacher's id as an
 * Intent extra and, for type 0, further profile fields as well.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;

import java.util.ArrayList;

public class SearchTeacherRecAdapter extends RecyclerView.Adapter<SearchTeacherRecAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The empty list created here is replaced in the constructor, so the adapter works on the
     * caller's own list reference, and getItemCount and onBindViewHolder see whatever that list
     * holds.
     */
    private ArrayList<TeacherListItem> mTeacherList = new ArrayList<>();

    public SearchTeacherRecAdapter(Context context, ArrayList<TeacherListItem> teacherList) {
        mContext = context;
        mTeacherList = teacherList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.child_group_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A null entry at a position gets neither bindData nor a click listener.
        final TeacherListItem st = mTeacherList.get(position);
        if (st != null) {
            final int pos = position;
            holder.bindData(st);
            // The type is fixed at bind time, but the extras below are fetched from mTeacherList
            // at click time, so they come from whatever item sits at that position when the row is
            // tapped.
            final int type = st.getType();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 0 opens TeacherDetailActivity with id, name, gender, signature and head
                    // URL. Type 1 opens TeacherInfoActivity with only the id. Any other type makes
                    // the tap do nothing.
                    if (type == 0) {
                        Intent detailIntent = new Intent(mContext, TeacherDetailActivity.class);
                        detailIntent.putExtra("teacher_id", mTeacherList.get(pos).getId());
                        detailIntent.putExtra("teacher_name", mTeacherList.get(pos).getName());
                        detailIntent.putExtra("teacher_gender", mTeacherList.get(pos).getGender());
                        detailIntent.putExtra("teacher_sign", mTeacherList.get(pos).getSignature());
                        detailIntent.putExtra("teacher_head_url", mTeacherList.get(pos).getHead_url());
                        mContext.startActivity(detailIntent);
                    } else if (type == 1) {
                        Intent intent=new Intent(mContext,TeacherInfoActivity.class);
                        intent.putExtra("teacher_id",mTeacherList.get(pos).getId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTeacherList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private MLRoundedImageView teacher_head;
        private TextView teacher_name;
        private TextView teacher_signature;

        public MyViewHolder(View itemView) {
            super(itemView);

            teacher_head = (MLRoundedImageView) itemView.findViewById(R.id.iv_student_head);
            teacher_name = (TextView) itemView.findViewById(R.id.tv_student_name);
            teacher_signature = (TextView) itemView.findViewById(R.id.tv_student_signature);
        }

        private void bindData(TeacherListItem teacher) {
            // head_url is treated as a path relative to Constant.URL.BASE_URL: a head_url of
            // "img/1.png" is loaded from BASE_URL followed directly by "img/1.png". asBitmap makes
            // Glide decode it as a still bitmap.
            String picUrl = Constant.URL.BASE_URL + teacher.getHead_url();
            Glide.with(mContext).load(picUrl).asBitmap().into(teacher_head);
            teacher_name.setText(teacher.getName());
            teacher_signature.setText(teacher.getSignature());
        }
    }

}
