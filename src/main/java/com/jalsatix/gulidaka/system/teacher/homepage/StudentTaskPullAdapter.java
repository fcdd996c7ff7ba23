/*
 * Binds StudentTask items to rows of a pull-to-refresh list through BaseRecyclerAdapter's convert
 * hook. For each bound item, a TaskViewHolder looks up the row's views and fills the difficulty
 * icon, logo, title, content and the total, finished and unfinished counts. It also wires taps:
 * the logo opens TaskDetailsActivity, and both the content and today-completion areas open
 * TodayCompletionActivity, each passing the task id.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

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
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;

import java.util.List;

public class StudentTaskPullAdapter extends BaseRecyclerAdapter<StudentTask> {

    public StudentTaskPullAdapter(Context context, int layoutId, List<StudentTask> data) {
        super(context, layoutId, data);
    }

    /**
     * 实现TaskViewHolder;
     *
     * @param holder 是父类defaultviewholder
     * @param item   任务数据
     */
    @Override
    protected void convert(BaseViewHolder holder, StudentTask item) {
        // A new TaskViewHolder is built on every bind and looks the views up again, so it keeps
        // nothing between binds. A null item is skipped and the row's views are not updated.
        TaskViewHolder mTaskViewHolder = new TaskViewHolder(holder);
        if (item != null) {
            mTaskViewHolder.bindData(item);
        }
    }

    /**
     * 任务条目的视图持有者
     */
    class TaskViewHolder {

        //一些数据常量
        private static final String COMPLEXITY_EASY = "1";/*简单*/
        private static final String COMPLEXITY_HARD = "2";/*难*///当后期数字改变时只需要将1,2更改成对应即可

        private BaseViewHolder mHolder;
        //任务难度:easy,hard
        private ImageView iv_complexity;
        //任务logo
        private MLRoundedImageView receiver_head;
        //任务标题
        private TextView tv_task_title;
        //任务内容
        private TextView tv_task_content;
        //总人数
        private TextView tv_total_number;
        //已完成
        private TextView tv_have_finish;
        //未完成
        private TextView tv_not_finish;
        //任务内容
        private RelativeLayout rl_task_content;
        //今日完成
        private RelativeLayout rl_today_completion;

        /**
         * A null holder leaves every view field null. The ids looked up must exist in the row
         * layout the adapter was built with.
         */
        public TaskViewHolder(BaseViewHolder holder) {
            if (holder != null) {
                mHolder = holder;
                iv_complexity = (ImageView) mHolder.getView(R.id.iv_complexity);
                receiver_head = (MLRoundedImageView) mHolder.getView(R.id.receiver_head);
                tv_task_title = (TextView) mHolder.getView(R.id.tv_task_title);
                tv_task_content = (TextView) mHolder.getView(R.id.tv_task_content);
                tv_total_number = (TextView) mHolder.getView(R.id.tv_sum);
                tv_have_finish = (TextView) mHolder.getView(R.id.tv_have_finish);
                tv_not_finish = (TextView) mHolder.getView(R.id.tv_not_finish);
                rl_task_content = (RelativeLayout) mHolder.getView(R.id.rl_task_content);
                rl_today_completion = (RelativeLayout) mHolder.getView(R.id.rl_today_completion);
            }
        }

        /**
         * 绑定数据
         */
        private void bindData(StudentTask item) {
            //难度
            iv_complexity.setImageResource(getComplexityPicId(item.getTask_level()));
            //任务logo
            String picUrl = Constant.URL.BASE_URL + item.getTask_logo_url();
            // The URL is BASE_URL joined directly to the server's logo path with no separator
            // added. mContext belongs to the enclosing adapter instance, reached from this inner
            // class.
            Glide.with(mContext).load(picUrl).asBitmap().into(receiver_head);
            //标题
            tv_task_title.setText(item.getTask_title());
            //任务内容
            tv_task_content.setText(item.getTask_content());
            //总人数
            tv_total_number.setText("总人数:" + item.getTotal_num());
            //完成的人数
            tv_have_finish.setText("已完成:" + item.getFinish_num());
            //未完成的人数
            tv_not_finish.setText("未完成:" + getNotFinish(item));
            //以下为点击事件
            final String task_id = item.getTask_id();
            // Id and title are copied into finals for the click listeners. The listeners are set
            // again on every bind, so a reused row always opens its current task.
            final String task_title = item.getTask_title();
            //进入任务详情页面
            receiver_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives only the task id.
                    Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                    intent.putExtra("task_id", task_id);
                    mContext.startActivity(intent);
                }
            });
            //进入任务今日完成页面
            rl_task_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TodayCompletionActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("task_title", task_title);
                    intent.putExtra("type", TodayCompletionItem.TYP_FROM_HOMEPAGE);
                    mContext.startActivity(intent);
                }
            });
            // Opens the same screen with the same extras as the content area, so either tap shows
            // today's completion for this task.
            rl_today_completion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TodayCompletionActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("task_title", task_title);
                    intent.putExtra("type", TodayCompletionItem.TYP_FROM_HOMEPAGE);
                    mContext.startActivity(intent);
                }
            });

        }

        /**
         * 根据任务的难度返回图标Id(默认为难)
         */
        private int getComplexityPicId(String complexity) {
            // Example: "1" gives easy, "2" gives hard, and null or any other value falls back to
            // hard, so the second branch matches the default.
            int picId = R.mipmap.hard;//默认难的图标
            if (COMPLEXITY_EASY.equals(complexity)) {
                picId = R.mipmap.easy;
            } else if (COMPLEXITY_HARD.equals(complexity)) {
                picId = R.mipmap.hard;
            }
            return picId;
        }

        /**
         * 获取某个任务的未完成人数
         */
        private int getNotFinish(StudentTask item) {
            // Plain subtraction: a total of 30 with 12 finished gives 18, and a finished count
            // above the total gives a negative number.
            return item.getTotal_num() - item.getFinish_num();
        }

    }   //end class TaskViewHolder
}
