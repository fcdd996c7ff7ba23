/*
 * Binds each TaskItem of a pull-to-refresh list to one row. The inner holder looks up the row's
 * views, loads the task logo with Glide from the base URL plus the item's logo path, maps the
 * complexity code to an icon and formats the practice time. It also wires three click targets in
 * the row: the logo opens TaskDetailActivity, and the content and completion areas open
 * TodayAchievementActivity, each passing the item's task_id. The rows come from the list given to
 * the constructor, so the caller changes that list and notifies the adapter to redraw.
 */
package com.jalsatix.gulidaka.system.student.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.holenzhou.pullrecyclerview.BaseRecyclerAdapter;
import com.holenzhou.pullrecyclerview.BaseViewHolder;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.student.me.TaskDetailActivity;
import com.jalsatix.gulidaka.system.student.me.TaskItem;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;

import java.util.List;

public class HomeTaskPullAdapter extends BaseRecyclerAdapter<TaskItem> {

    private static final String TAG = "HomeTaskPullAdapter";

    public HomeTaskPullAdapter(Context context, int resource, List<TaskItem> dataResource) {
        super(context, resource, dataResource);
    }

    @Override
    protected void convert(BaseViewHolder holder, TaskItem item) {
        // A new wrapper is built on every bind, so the view lookups run again each time. A null
        // item leaves the row's previous contents and listeners in place.
        TaskViewHolder mTaskHolder = new TaskViewHolder(holder);
        if (item != null){
            mTaskHolder.bindData(item);
        }
    }

    /**
     * This is a non-static inner class so that bindData can use the adapter's mContext for Glide
     * and for starting activities.
     */
    class TaskViewHolder {
        private static final String COMPLEXITY_EASY = "1";
        private static final String COMPLEXITY_HARD = "2";
        private BaseViewHolder mHolder;
        private ImageView iv_complexity;
        private MLRoundedImageView receiver_head;
        private TextView tv_task_title;
        private TextView tv_task_content;
        private TextView tv_teacher_name;
        private TextView tv_finish;
        private RelativeLayout rl_task_content, rl_today_completion;

        /**
         * With a null holder, every view field stays null.
         */
        public TaskViewHolder(BaseViewHolder holder) {
            if (holder != null) {
                this.mHolder = holder;
                iv_complexity = (ImageView) mHolder.getView(R.id.iv_complexity);
                receiver_head = (MLRoundedImageView) mHolder.getView(R.id.receiver_head);
                tv_task_title = (TextView) mHolder.getView(R.id.tv_task_title);
                tv_task_content = (TextView) mHolder.getView(R.id.tv_task_content);
                tv_teacher_name = (TextView) mHolder.getView(R.id.tv_teacher_name);
                tv_finish = (TextView) mHolder.getView(R.id.tv_finish);
                rl_task_content = (RelativeLayout) mHolder.getView(R.id.rl_task_content);
                rl_today_completion = (RelativeLayout) mHolder.getView(R.id.rl_today_completion);
            }
        }

        private void bindData(TaskItem studentTask){
            //展示图片
            String picUrl = Constant.URL.BASE_URL+studentTask.getTask_logo_url();
            // asBitmap makes Glide decode the image as a single bitmap before it is set on the
            // rounded image view.
            Glide.with(mContext).load(picUrl).asBitmap().into(receiver_head);

            iv_complexity.setImageResource(getComplexityPicId(studentTask.getComplexity()));
            tv_task_title.setText(studentTask.getTask_title());
            tv_task_content.setText(studentTask.getTask_content());
            tv_finish.setText(getFinishTime(studentTask.getFinish(),studentTask.getStatus()));
            tv_teacher_name.setText(studentTask.getTeacher_name());

            // The id is held in a final local so the three listeners below capture this item's id.
            // Binding a recycled row again replaces all three listeners with ones for the new
            // item.
            final String task_id = studentTask.getTask_id();
            //添加监听事件
            //点击头像时
            receiver_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("task_id",task_id);
                    mContext.startActivity(intent);
                }
            });
            //点击任务内容
            rl_task_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TodayAchievementActivity.class);
                    intent.putExtra("task_id", task_id);
                    mContext.startActivity(intent);
                }
            });
            //点击完成情况
            rl_today_completion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,TodayAchievementActivity.class);
                    intent.putExtra("task_id", task_id);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Any code other than "1", including null, gives the hard icon. The COMPLEXITY_HARD branch
         * picks the same icon as the default.
         */
        private int getComplexityPicId(String complexity){
            int resId = R.mipmap.hard;
            if (COMPLEXITY_EASY.equals(complexity)){
                resId = R.mipmap.easy;
            }else if (COMPLEXITY_HARD.equals(complexity)){
                resId = R.mipmap.hard;
            }

            return resId;
        }

        /**
         * A finish of "0" gives the not-finished text whatever the status. Otherwise finish is
         * read as minutes and split into hours and minutes, with status "0" giving the completed
         * label and "1" the published label; for example, 125 becomes 2 时 5分. Any other status
         * returns an empty string. A finish that is not an integer makes parseInt throw
         * NumberFormatException.
         */
        private String getFinishTime(String finish, String status){
            String res = "";
            if ("0".equals(finish)){
                res = "未完成";
            }else if ("0".equals(status)){
                res = "已完成：";
                int totalMinutes = Integer.parseInt(finish);
                int hour = totalMinutes / 60;
                int minute = totalMinutes % 60;
                res = res + hour +" 时 "+minute+"分";
            }else if ("1".equals(status)) {
                res = "已发表：";
                int totalMinutes = Integer.parseInt(finish);
                int hour = totalMinutes / 60;
                int minute = totalMinutes % 60;
                res = res + hour + " 时 " + minute + "分";
            }

            return res;
        }
    }
}
