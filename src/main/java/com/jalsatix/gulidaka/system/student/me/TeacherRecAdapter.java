/*
 * Shows a list of teachers in a RecyclerView, one row per item, each filled with a rounded avatar,
 * a name and a signature. onBindViewHolder takes the TeacherListItem at the row's position and has
 * the holder fill its views. It also attaches a click listener that opens TeacherInfoActivity with
 * that teacher's id and the row position as extras. The avatar is loaded asynchronously with Glide
 * from the server base URL joined to the item's head path. The adapter keeps the caller's list
 * reference, so getItemCount reports whatever that list holds.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.LogUtils;

import java.util.ArrayList;

/**
 * 教师数据列表
 */

public class TeacherRecAdapter extends RecyclerView.Adapter<TeacherRecAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own list, so rows follow changes
     * the caller makes once the adapter is notified.
     */
    private ArrayList<TeacherListItem> mTeacherList = new ArrayList<>();
    private static final String TAG = "TeacherRecAdapter";

    public TeacherRecAdapter(Context context, ArrayList<TeacherListItem> teacherList) {
        mContext = context;
        mTeacherList = teacherList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).
                inflate(R.layout.child_group_item, parent, false));
        return holder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The id is captured when the row is bound, and every bind sets a new listener, so a
        // recycled row opens the teacher it currently shows.
        final TeacherListItem st = mTeacherList.get(position);
        final String teacherId = st.getId();
        final int index = position;
        holder.bindData(st);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherInfoActivity.class);
                // "teacher_id" and "index" are the extra keys the opened activity has to read.
                intent.putExtra("teacher_id", teacherId);
                intent.putExtra("index", index);
                LogUtils.d(TAG, "teacher id is : " + teacherId);
                mContext.startActivity(intent);
            }
        });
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
            // The head path is appended to BASE_URL with no separator added, so one of the two
            // must supply the slash between them.
            String picUrl = Constant.URL.BASE_URL + teacher.getHead_url();
            // Only onResourceReady is overridden, so the head view changes only when a decoded
            // bitmap arrives, and it is wrapped in a BitmapDrawable there.
            Glide.with(mContext).load(picUrl).asBitmap().into(new ViewTarget<MLRoundedImageView, Bitmap>(teacher_head) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    teacher_head.setImageDrawable(new BitmapDrawable(bitmap));
                    LogUtils.d(TAG, "设置老师图片成功");
                }
            });
            teacher_name.setText(teacher.getName());
            teacher_signature.setText(teacher.getSignature());

        }
    }
}
