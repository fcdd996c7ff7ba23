/*
 * Binds TaskItem rows into a RecyclerView. The adapter keeps the caller's list object, not a copy,
 * so it shows whatever the caller changes there once the caller calls notifyDataSetChanged. Each
 * row loads the task logo, picks a difficulty icon, translates the status code into a label and
 * wires three taps. The logo opens TaskDetailActivity. The content area and the completion area
 * both open CalendarTaskAchievementActivity with the task id and the stored student id.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import java.util.ArrayList;

public class TaskRecAdapter extends RecyclerView.Adapter<TaskRecAdapter.MyViewHolder>{
    /**
     * The empty list created here is replaced in the constructor by the caller's list.
     */
    private ArrayList<TaskItem> studentTaskList = new ArrayList<>();
    private Context mContext;

    public TaskRecAdapter(Context context, ArrayList<TaskItem> taskList) {
        mContext = context;
        studentTaskList = taskList;
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so the count follows the caller's changes.
        return studentTaskList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TaskItem st = studentTaskList.get(position);
        holder.bindData(st);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // lets RecyclerView attach it itself.
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.student_task_item, parent, false)
        );
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private MLRoundedImageView receiver_head;
        private ImageView iv_complexity;
        private TextView tv_task_title, tv_task_content, tv_teacher_name, tv_finish;
        private RelativeLayout rl_task_content,rl_today_completion;

        private static final String COMPLEXITY_EASY = "1";
        private static final String COMPLEXITY_HARD = "2";

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_complexity = ((ImageView)itemView.findViewById(R.id.iv_complexity));

            receiver_head = (MLRoundedImageView) itemView.findViewById(R.id.receiver_head);
            tv_task_title = (TextView) itemView.findViewById(R.id.tv_task_title);
            tv_task_content = ((TextView)itemView.findViewById(R.id.tv_task_content));
            tv_teacher_name = ((TextView)itemView.findViewById(R.id.tv_teacher_name));
            tv_finish = ((TextView)itemView.findViewById(R.id.tv_finish));

            rl_task_content = ((RelativeLayout)itemView.findViewById(R.id.rl_task_content));
            rl_today_completion = ((RelativeLayout)itemView.findViewById(R.id.rl_today_completion));
        }

        /**
         * Holders are recycled, so every bind overwrites all fields and re-creates the click
         * listeners for the current item's task id.
         */
        private void bindData(TaskItem studentTask) {
            String picUrl = Constant.URL.BASE_URL + studentTask.getTask_logo_url();
            Glide.with(mContext).load(picUrl).asBitmap().into(receiver_head);
            iv_complexity.setImageResource(getComplexityPicId(studentTask.getComplexity()));
            tv_task_title.setText(studentTask.getTask_title());
            tv_task_content.setText(studentTask.getTask_content());
            tv_finish.setText(getStatus(studentTask.getStatus()));
            tv_teacher_name.setText(studentTask.getTeacher_name());

            final String task_id = studentTask.getTask_id();
            // The student id is read from preferences at bind time and captured for both calendar
            // click handlers.
            final String student_id = PreferenceUtil.getString(mContext, "user_id");

            //点击头像->进入TaskDetailActivity显示详细信息
            receiver_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("task_id", task_id);
                    mContext.startActivity(intent);
                }
            });

            //点击任务详细布局->跳转日历完成情况布局
            rl_task_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CalendarTaskAchievementActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("student_id", student_id);
                    mContext.startActivity(intent);
                }
            });

            //点击完成情况布局->跳转日历完成情况布局
            rl_today_completion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CalendarTaskAchievementActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("student_id", student_id);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * The default is the hard icon, so any code other than "1" shows it. For example, "3" or
         * an empty string gets the hard icon.
         */
        private int getComplexityPicId(String complexity) {
            int picId = R.mipmap.hard;
            if (COMPLEXITY_EASY.equals(complexity)) {
                picId = R.mipmap.easy;
            } else if (COMPLEXITY_HARD.equals(complexity)) {
                picId = R.mipmap.hard;
            }
            return picId;
        }

        /**
         * Maps "0" to not started, "1" to in progress and "2" to ended. Any other code leaves the
         * label empty.
         */
        private String getStatus(String status) {
            String res = "";
            if ("0".equals(status)) {
                res = "未开始";
            } else if ("1".equals(status)) {
                res = "正在进行";
            } else if ("2".equals(status)) {
                res = "已结束";
            }
            return res;
        }
    }
}
