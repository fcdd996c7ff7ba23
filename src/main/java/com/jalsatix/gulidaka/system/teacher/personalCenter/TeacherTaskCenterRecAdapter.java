/*
 * Shows a teacher's tasks as RecyclerView rows, each with logo, difficulty icon, title, content,
 * head count and status text. The adapter keeps the caller's list itself, so changes to that list
 * show only after the caller notifies the adapter. Tapping a row opens a student's calendar of
 * results for that task when the item's type is TYPE_VIEW_TASK, and the task's completion screen
 * otherwise.
 */
package com.jalsatix.gulidaka.system.teacher.personalCenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;
import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionActivity;
import com.jalsatix.gulidaka.system.teacher.homepage.TodayCompletionItem;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;

import java.util.ArrayList;

/**
 * 老师的任务列表：任务中心(TYPE_TASK_CENTER)和查看某个学生的任务(TYPE_VIEW_TASK)共用
 */
public class TeacherTaskCenterRecAdapter extends RecyclerView.Adapter<TeacherTaskCenterRecAdapter.MyViewHolder> {
    /**
     * The empty list is replaced by the constructor's argument; a null argument makes getItemCount
     * throw NullPointerException.
     */
    private ArrayList<TeacherTaskCenterItem> mTaskList = new ArrayList<>();
    private Context mContext;

    public TeacherTaskCenterRecAdapter(Context context, ArrayList<TeacherTaskCenterItem> taskList) {
        mContext = context;
        mTaskList = taskList;
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bindData(mTaskList.get(position));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses teacher_task_center_item; each position then
        // binds the item at that index.
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.teacher_task_center_item, parent, false)
        );
        return holder;
    }

    /**
     * Non-static so bindData and the click handler can use the adapter's mContext.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private MLRoundedImageView iv_task_logo;
        private ImageView iv_complexity;
        private TextView tv_task_title, tv_task_content, tv_total_num, tv_status;

        /**
         * Level codes compared in getComplexityPicId; only "1" selects the easy icon.
         */
        private static final String COMPLEXITY_EASY = "1";
        private static final String COMPLEXITY_HARD = "2";

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_task_logo = (MLRoundedImageView) itemView.findViewById(R.id.iv_task_logo);
            iv_complexity = (ImageView) itemView.findViewById(R.id.iv_complexity);
            tv_task_title = (TextView) itemView.findViewById(R.id.tv_task_title);
            tv_task_content = (TextView) itemView.findViewById(R.id.tv_task_content);
            tv_total_num = (TextView) itemView.findViewById(R.id.tv_total_num);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }

        private void bindData(final TeacherTaskCenterItem task) {
            // Task logos are paths relative to BASE_URL.
            String picUrl = Constant.URL.BASE_URL + task.getTask_logo_url();
            // asBitmap makes Glide decode a still bitmap for the rounded view.
            Glide.with(mContext).load(picUrl).asBitmap().into(iv_task_logo);
            iv_complexity.setImageResource(getComplexityPicId(task.getLevel()));
            tv_task_title.setText(task.getTask_title());
            tv_task_content.setText(task.getTask_content());
            tv_total_num.setText("总人数:" + task.getTotal_num());
            tv_status.setText(getStatus(task.getStatus()));

            //任务中心->学生完成情况；查看学生任务->该学生的日历完成情况
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Any type other than TYPE_VIEW_TASK, including the task-center type, falls to
                    // the completion screen, which is told it was opened from the center.
                    if (task.getType() == TeacherTaskCenterItem.TYPE_VIEW_TASK) {
                        intent = new Intent(mContext, CalendarTaskAchievementActivity.class);
                        intent.putExtra("task_id", task.getTask_id());
                        intent.putExtra("student_id", task.getStudent_id());
                    } else {
                        intent = new Intent(mContext, TodayCompletionActivity.class);
                        intent.putExtra("task_id", task.getTask_id());
                        intent.putExtra("task_title", task.getTask_title());
                        intent.putExtra("type", TodayCompletionItem.TYPE_FROM_CENTER);
                    }
                    mContext.startActivity(intent);
                }
            });
        }

        private int getComplexityPicId(String complexity) {
            // Defaults to the hard icon, so any level other than "1", including null, shows hard.
            int picId = R.mipmap.hard;
            if (COMPLEXITY_EASY.equals(complexity)) {
                picId = R.mipmap.easy;
            } else if (COMPLEXITY_HARD.equals(complexity)) {
                picId = R.mipmap.hard;
            }
            return picId;
        }

        /**
         * Codes "2" and "3" both read as ended; an unknown or null code leaves the status text
         * empty.
         */
        private String getStatus(String status) {
            String res = "";
            if ("0".equals(status)) {
                res = "未开始";
            } else if ("1".equals(status)) {
                res = "正在进行";
            } else if ("2".equals(status) || "3".equals(status)) {
                res = "已结束";
            }
            return res;
        }
    }
}
