/*
 * Renders the list of TodayCompletionItem into rows. Tapping a row opens
 * CalendarTaskAchievementActivity for that student and task. The adapter keeps the activity's list
 * by reference, so the activity's in-place changes followed by notifyDataSetChanged are what
 * refresh it. bindData loads the student's head image from BASE_URL, maps the complexity level to
 * a label and formats the minute counts. For homepage items it also fills today's time and a
 * halved score; for center items it hides those four views.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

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
import com.jalsatix.gulidaka.system.student.me.CalendarTaskAchievementActivity;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.LogUtils;

import java.util.ArrayList;

public class TodayCompletionRecAdapter extends RecyclerView.Adapter<TodayCompletionRecAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    private ArrayList<TodayCompletionItem> mTodayComopletionItems = new ArrayList<>();

    public TodayCompletionRecAdapter(Context context, ArrayList<TodayCompletionItem> taskList) {
        mContext = context;
        mTodayComopletionItems = taskList;
    }

    @Override
    public int getItemCount() {
        return mTodayComopletionItems.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TodayCompletionItem st = mTodayComopletionItems.get(position);
        holder.bindData(st);
        // Captured as final locals so the click listener, which is created anew on every bind,
        // opens the student the recycled row currently shows.
        final String studentId = st.getStudent_id();
        final String taskId = st.getTask_id();
        final String taskTitle = st.getTask_title();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CalendarTaskAchievementActivity.class);
                intent.putExtra("task_id", taskId);
                intent.putExtra("student_id", studentId);
                intent.putExtra("task_title", taskTitle);
                LogUtils.d("12345", "title:" + taskTitle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(mContext).
                        inflate(R.layout.today_completion_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private MLRoundedImageView student_head;
        private TextView tv_student_name; // 学生姓名
        private TextView tv_task_complexity; // 自己评估的难度
        private TextView tv_sum_time;    // 总坚持时间
        private TextView tv_today_time;  // 今日完成情况
        private TextView tv2;
        private TextView tv_self_score; // 自评分数
        private TextView tv3;

        public MyViewHolder(View itemView) {
            super(itemView);
            student_head = (MLRoundedImageView) itemView.findViewById(R.id.iv_student_head);
            tv_student_name = (TextView) itemView.findViewById(R.id.tv_student_name);
            tv_task_complexity = (TextView) itemView.findViewById(R.id.tv_task_complexity);
            tv_sum_time = (TextView) itemView.findViewById(R.id.tv_sum_time);
            tv_today_time = (TextView) itemView.findViewById(R.id.tv_today_time);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv_self_score = (TextView) itemView.findViewById(R.id.tv_self_score);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
        }

        private void bindData(TodayCompletionItem todayComopletionItem) {
            String picUrl = Constant.URL.BASE_URL + todayComopletionItem.getStudent_head_url();
            Glide.with(mContext).load(picUrl).asBitmap().into(student_head);
            tv_student_name.setText(todayComopletionItem.getStudent_name());
            tv_task_complexity.setText(getComplexity(todayComopletionItem.getSelf_complexity()));

            tv_sum_time.setText(getTotalString(todayComopletionItem.getSum_time()));
            int type = todayComopletionItem.getType();
            // The activity gives every item the same type, so rows in one list never need these
            // hidden views made visible again.
            if (type == TodayCompletionItem.TYPE_FROM_CENTER) {
                tv2.setVisibility(View.GONE);
                tv_today_time.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
                tv_self_score.setVisibility(View.GONE);
            } else if (type == TodayCompletionItem.TYP_FROM_HOMEPAGE) {
                tv_today_time.setText(getTodayString(todayComopletionItem.getToday_time()));
                // The score must be numeric: "7" becomes 3.5 and is shown as "3.5". A null score
                // throws NullPointerException and a non-numeric score throws
                // NumberFormatException, either of which ends the bind.
                tv_self_score.setText(0.5 * Double.parseDouble(todayComopletionItem.getSelf_score()) + "");
            }
        }

        /**
         * Unlike TaskDetailsActivity's version, an unknown or null level shows 未评级 instead of an
         * empty label.
         */
        private String getComplexity(String level) {
            String res;
            if ("1".equals(level)) {
                res = "易";
            } else if ("2".equals(level)) {
                res = "难";
            } else {
                res = "未评级";
            }
            return res;
        }

        /**
         * Splits whole minutes into hours and remainder. For example, "135" becomes "2h 15m" and
         * "45" becomes "45m" because the hours part is dropped when it is zero. A non-integer
         * string throws NumberFormatException.
         */
        private String getTotalString(String sumTime) {
            String res;
            if (sumTime == null) {
                res = "0h 0m";
            } else {
                int totalMinutes = Integer.parseInt(sumTime);
                int h = totalMinutes / 60;
                int m = totalMinutes % 60;
                if (h == 0) {
                    res = m + "m";
                } else {
                    res = h + "h " + m + "m";
                }
            }
            return res;
        }

        /**
         * Works like getTotalString except that zero minutes is shown as 未完成. So "0" becomes 未完成,
         * "30" becomes "30m" and "60" becomes "1h 0m".
         */
        private String getTodayString(String sumTime) {
            String res;
            if (sumTime == null) {
                res = "0h 0m";
            } else {
                int totalMinutes = Integer.parseInt(sumTime);
                int h = totalMinutes / 60;
                int m = totalMinutes % 60;
                if (h == 0) {
                    if (m == 0) {
                        res = "未完成";
                    } else {
                        res = m + "m";
                    }
                } else {
                    res = h + "h " + m + "m";
                }
            }
            return res;
        }
    }
}
