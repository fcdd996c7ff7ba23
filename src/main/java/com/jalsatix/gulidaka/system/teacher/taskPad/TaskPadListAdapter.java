/*
 * Binds each task-result row of a recycler list: the student's avatar, name and practice minutes,
 * the task logo and title, the self-score, the result text, an optional photo, the praise state
 * and count, the teacher's star score and comment, and a relative publish time. For every row the
 * adapter builds a fresh TaskPadHolder around the view holder and calls bindData, which fills the
 * views and sets their click and editor listeners. Praise toggles and teacher comments are posted
 * to the server with OkHttpUtils. After a comment is accepted, the item is updated and the whole
 * list is bound again.
 */
package com.jalsatix.gulidaka.system.teacher.taskPad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.holenzhou.pullrecyclerview.BaseRecyclerAdapter;
import com.holenzhou.pullrecyclerview.BaseViewHolder;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.ui.StarRatingView;
import com.jalsatix.gulidaka.system.utils.DateUtils;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskPadListAdapter extends BaseRecyclerAdapter<TaskPadItem> {

    public TaskPadListAdapter(Context context, int layoutResId, List<TaskPadItem>
            tasks) {
        super(context, layoutResId, tasks);
    }

    /**
     * A null item leaves the recycled row's views exactly as a previous bind left them.
     */
    @Override
    protected void convert(BaseViewHolder vh, TaskPadItem item) {
        TaskPadHolder taskPadHolder = new TaskPadHolder(vh);
        if(item != null){
            taskPadHolder.bindData(item, vh.getAdapterPosition());
            LogUtils.d("TaskPad", "Holder positon is :" + vh.getAdapterPosition());
        }
    }

    /**
     * Keeps no state between binds. A new instance is made on each convert call, looks up the
     * row's views again and re-registers every listener.
     */
    class TaskPadHolder {

        /**
         * Each field is a view from the row layout found in the constructor. Several field names
         * differ from their view ids; for example, iv_studnet_head is R.id.iv_publisher_head.
         */
        private ImageView iv_studnet_head;
        private TextView tv_student_name;
        private TextView tv_today_completion;
        private MLRoundedImageView iv_task_logo;
        private TextView tv_task_result_name;
        private TextView tv_self_comment;
        private TextView tv_pack_up;
        private TextView tv_task_result_content;
        private ImageView iv_finish_photo;
        private TextView tv_praise_count;
        private ImageView iv_praise;
        private TextView tv_date;
        private ImageView iv_star;
        private TextView tv_star_count;
        private TextView tv_teacher_name;
        private TextView tv_teacher_comment;
        private EditText et_teacher_comment;
        private int textWidth = 1;

        /**
         * If the view holder is null, every field stays null and any later bindData call fails on
         * the first view it touches.
         */
        public TaskPadHolder(BaseViewHolder bViewHolder) {
            if (bViewHolder != null) {
                iv_studnet_head = (ImageView) bViewHolder.getView(R.id.iv_publisher_head);
                tv_student_name = (TextView) bViewHolder.getView(R.id.tv_publisher_name);
                tv_today_completion = (TextView) bViewHolder.getView(R.id.tv_today_finish);
                iv_task_logo = (MLRoundedImageView) bViewHolder.getView(R.id.iv_task_kind);
                tv_task_result_name = (TextView) bViewHolder.getView(R.id.tv_task_title);
                tv_self_comment = (TextView) bViewHolder.getView(R.id.tv_self_comment);
                tv_pack_up = (TextView) bViewHolder.getView(R.id.tv_pack_up);
                tv_task_result_content = (TextView) bViewHolder.getView(R.id.tv_task_content);
                iv_finish_photo = (ImageView) bViewHolder.getView(R.id.iv_task_picture);
                tv_praise_count = (TextView) bViewHolder.getView(R.id.tv_praise_count);
                iv_praise = (ImageView) bViewHolder.getView(R.id.iv_praise);
                tv_date = (TextView) bViewHolder.getView(R.id.tv_date);
                iv_star = (ImageView) bViewHolder.getView(R.id.iv_star);
                tv_star_count = (TextView) bViewHolder.getView(R.id.tv_star_count);
                tv_teacher_name = (TextView) bViewHolder.getView(R.id.tv_teacher_name);
                tv_teacher_comment = (TextView) bViewHolder.getView(R.id.tv_teacher_comment);
                et_teacher_comment = (EditText) bViewHolder.getView(R.id.et_teacher_comment);
            }
        }

        /**
         * The steps run in order: avatar, star score, then teacher or student comment mode, then
         * completion text and content, praise, the collapsed text, the formatted date, and finally
         * the listeners. holderPosition is only passed on to the grading screen.
         */
        private void bindData(final TaskPadItem item, int holderPosition) {
            // Image paths from the item are relative, so BASE_URL is prefixed before Glide loads
            // them as bitmaps.
            Glide.with(mContext).
                    load(Constant.URL.BASE_URL + item.getHead_url()).
                    asBitmap().into(iv_studnet_head);
            tv_student_name.setText(item.getStudent_name());
            setStarStatus(item.getTeacher_score());

            // Teachers get an editable comment box when no comment exists yet, plus grading and
            // comment listeners. Students only ever see an existing comment.
            if (item.isTeacher()) {
                setTeacherComment(item.getTeacher_comment());
                setTeacherAction(item, holderPosition);
            } else {
                setStudentComment(item.getTeacher_comment());
            }

            Date todayDate = new Date();
            // DateUtils decides whether the publish time falls on the current day. That only
            // changes the label in front of the practice minutes, which read "today" or "that
            // day".
            Date taskDate = DateUtils.getFormatDate(item.getPublish_time());
            if (DateUtils.isSameDay(taskDate, todayDate)) {
                tv_today_completion.setText("今天完成:" + item.getPractice_time() + "分钟");
            } else {
                tv_today_completion.setText("当天完成:" + item.getPractice_time() + "分钟");
            }

            Glide.with(mContext).
                    load(Constant.URL.BASE_URL + item.getTask_logo()).
                    asBitmap().into(iv_task_logo);
            tv_task_result_name.setText(item.getTask_name());
            // Self-score is stored in half points. A stored 7 displays as 3.5.
            tv_self_comment.setText("自评:" + item.getSelf_score() * 0.5 + "分");
            tv_task_result_content.setText(item.getTask_result_content());
            // getFinish_photo_url must not be null. An empty or blank path hides the photo view,
            // which is needed because recycled rows may still show an earlier photo.
            if (!item.getFinish_photo_url().trim().equals("")) {
                iv_finish_photo.setVisibility(View.VISIBLE);
                Glide.with(mContext).
                        load(Constant.URL.BASE_URL + item.getFinish_photo_url()).
                        asBitmap().into(iv_finish_photo);
            } else {
                iv_finish_photo.setVisibility(View.GONE);
            }
            // The count is compared as a string, so "0" shows as blank while any other value is
            // shown verbatim.
            if (!item.getPraise_count().equals("0")) {
                tv_praise_count.setText(item.getPraise_count());
            } else {
                tv_praise_count.setText("");
            }
            String is_praise = item.getPraise_status();
            // Status "0" means not praised and gets the plain icon. Any other value gets the green
            // icon.
            if (is_praise.equals("0")) {
                iv_praise.setImageDrawable(mContext.getResources().getDrawable(
                        R.mipmap.like));
            } else {
                iv_praise.setImageDrawable(mContext.getResources().getDrawable(
                        R.mipmap.green_like));
            }


            // Recycled rows may have been expanded, so every bind resets them to five lines with
            // the "全文" label before line counting.
            tv_task_result_content.setMaxLines(5);
            tv_pack_up.setText("全文");
            // The line count is only known after layout, so it is read just before the first draw.
            // The listener removes itself, so it runs once per bind, and it returns true so
            // drawing proceeds.
            tv_task_result_content.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            tv_task_result_content.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            //只在首次绘制前检查一次行数，超过5行时显示"全文"按钮
                            LogUtils.i("147258369",
                                    tv_task_result_content.getLineCount() + "");

                            // More than five lines shows the full-text toggle. Each bind starts
                            // collapsed, at five lines.
                            if (tv_task_result_content.getLineCount() > 5) {
                                tv_pack_up.setVisibility(View.VISIBLE);
                            } else {
                                tv_pack_up.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });

            // The publish time is read by fixed character positions, so the server string is
            // expected to start with a four-digit year, then two-digit month, day, hour and minute
            // at offsets 5, 8, 11 and 14.
            String dateString = item.getPublish_time();
            Date today = new Date();
            // The current time is formatted in the same layout so that its year, month and day sit
            // at the same offsets as the publish time's.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd kk-mm-ss");
            String todayString = sdf.format(today);
            LogUtils.i("147258369", dateString);
            LogUtils.i("147258369", "今日时间" + todayString);

            // If either string is shorter than 18 characters, tv_date is not touched and keeps
            // whatever text it last had.
            if (todayString.length() >= 18 && dateString.length() >= 18) {
                int year = Integer.parseInt(todayString.substring(0, 4));
                int year_task = Integer.parseInt(dateString.substring(0, 4));
                int month = Integer.parseInt(todayString.substring(5, 7));
                int month_task = Integer.parseInt(dateString.substring(5, 7));
                int day = Integer.parseInt(todayString.substring(8, 10));
                int day_task = Integer.parseInt(dateString.substring(8, 10));
                int hour_task = Integer.parseInt(dateString.substring(11, 13));
                int minute_task = Integer.parseInt(dateString.substring(14, 16));
                // When the year or month differs, the full date is shown, even if the publish day
                // was the previous calendar day.
                if ((year != year_task) || (month_task != month)) {
                    // Each group of four branches pads the hour and minute to two digits by hand.
                    // Hour 9 and minute 5 give "09:05", while hour 14 and minute 30 give "14:30".
                    if (hour_task < 10 && minute_task < 10) {
                        tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                + " 0" + hour_task + ":0" + minute_task);
                    } else if (hour_task < 10 && minute_task >= 10) {
                        tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                + " 0" + hour_task + ":" + minute_task);
                    } else if (hour_task >= 10 && minute_task < 10) {
                        tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                + " " + hour_task + ":0" + minute_task);
                    } else {
                        tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                + " " + hour_task + ":" + minute_task);
                    }
                } else {
                    // This branch only runs within the same year and month, where a matching day
                    // number means today.
                    if (day == day_task) {
                        if (hour_task < 10 && minute_task < 10) {
                            tv_date.setText("今天: 0" + hour_task + ":" + "0" + minute_task);
                        } else if (hour_task < 10 && minute_task >= 10) {
                            tv_date.setText("今天: 0" + hour_task + ":" + minute_task);
                        } else if (hour_task >= 10 && minute_task < 10) {
                            tv_date.setText("今天: " + hour_task + ":" + "0" + minute_task);
                        } else {
                            tv_date.setText("今天: " + hour_task + ":" + minute_task);
                        }
                    } else if (day - day_task == 1) {
                        if (hour_task < 10 && minute_task < 10) {
                            tv_date.setText("昨天: 0" + hour_task + ":" + "0" + minute_task);
                        } else if (hour_task < 10 && minute_task >= 10) {
                            tv_date.setText("昨天: 0" + hour_task + ":" + minute_task);
                        } else if (hour_task >= 10 && minute_task < 10) {
                            tv_date.setText("昨天: " + hour_task + ":" + "0" + minute_task);
                        } else {
                            tv_date.setText("昨天: " + hour_task + ":" + minute_task);
                        }
                    } else {
                        if (hour_task < 10 && minute_task < 10) {
                            tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                    + " 0" + hour_task + ":0" + minute_task);
                        } else if (hour_task < 10 && minute_task >= 10) {
                            tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                    + " 0" + hour_task + ":" + minute_task);
                        } else if (hour_task >= 10 && minute_task < 10) {
                            tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                    + " " + hour_task + ":0" + minute_task);
                        } else {
                            tv_date.setText(year_task + "年" + month_task + "月" + day_task + "日"
                                    + " " + hour_task + ":" + minute_task);
                        }

                    }

                }
            }




            // The toggle decides its state from the label text, so the label set at bind time
            // ("全文", collapsed) and the one set here ("收起", expanded) must stay in step with these
            // comparisons.
            tv_pack_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (tv_pack_up.getText().equals("全文")) {

                        // Expanding uses the current line count as the new maximum, so the whole
                        // text shows.
                        tv_task_result_content
                                .setMaxLines(tv_task_result_content
                                        .getLineCount());
                        tv_pack_up.setText("收起");
                    } else {
                        tv_task_result_content.setMaxLines(5);
                        tv_pack_up.setText("全文");
                    }
                }
            });


            //点赞的监听器
            iv_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user's id is taken from preferences and sent as the person who
                    // praises.
                    String user_id = PreferenceUtil.getString(
                            mContext, "user_id");
                    String praise;
                    // The item and the view are updated before the request is sent, so the row
                    // reflects the tap at once. The new status is what is posted.
                    if (item.getPraise_status().equals("0")) {
                        item.setPraise_status("1");
                        praise = "1";
                        // The count must parse as an integer; a non-numeric string throws here.
                        // Unpraising a count of 1 gives 0, which is then shown as blank.
                        int praise_count_int = Integer.parseInt(item.getPraise_count()) + 1;
                        item.setPraise_count(praise_count_int + "");
                        if (praise_count_int != 0) {
                            tv_praise_count.setText(praise_count_int + "");
                        } else {
                            tv_praise_count.setText("");
                        }
                        iv_praise.setImageDrawable(mContext.getResources().getDrawable(
                                R.mipmap.green_like));
                    } else {
                        item.setPraise_status("0");
                        praise = "0";
                        int praise_count_int = Integer.parseInt(item.getPraise_count()) - 1;
                        item.setPraise_count(praise_count_int + "");
                        if (praise_count_int != 0) {
                            tv_praise_count.setText(praise_count_int + "");
                        } else {
                            tv_praise_count.setText("");
                        }
                        iv_praise.setImageDrawable(mContext.getResources().getDrawable(
                                R.mipmap.like));
                    }

                    // The request runs asynchronously. A transport error is only logged, and the
                    // item and icon keep the toggled state either way.
                    OkHttpUtils.post()
                            .url(Constant.URL.PRAISE)
                            .addParams("task_result_id", item.getTask_result_id())
                            .addParams("person_id", user_id)
                            .addParams("praise_status", praise)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    LogUtils.i("praise", e.toString());
                                }
                                @Override
                                public void onResponse(String response, int i) {
                                    LogUtils.i("147258369", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String msg = jsonObject.getString("msg");
                                        // Any msg other than "0" shows a failure toast. The local
                                        // status and count are not changed back.
                                        if (!msg.equals("0")) {
                                            Toast.makeText(mContext, "由于系统原因，点赞失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                }
                            });
                }
            });

            iv_finish_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext, ImageViewActivity.class);
                    // The item holds a thumbnail path. Replacing the thumbnail folder name with
                    // the original folder name gives the full-size path for ImageViewActivity,
                    // still relative to BASE_URL.
                    bundle.putString("photo_url", item.getFinish_photo_url().replace(Constant.CODE.FOLDER_THUMBNAIL, Constant.CODE.FOLDER_ORIGINAL));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

        }

        /**
         * The score is stored in half stars. Zero shows an empty star and no number, while 7 shows
         * a green star and "3.5".
         */
        public void setStarStatus(int star_count) {
            if (star_count == 0) {
                iv_star.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.star_null));
                tv_star_count.setText("");
            } else {
                iv_star.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.star_green));
                tv_star_count.setText("" + star_count / 2.0);
            }
        }

        /**
         * A null comment or the literal string "null" counts as no comment. The teacher then gets
         * the edit box in place of the name and comment text.
         */
        private void setTeacherComment(String commentStr) {
            LogUtils.d("TaskPadListAdapter", "老师？");
            if (commentStr == null || commentStr.equals("null")) {
                tv_teacher_name.setVisibility(View.GONE);
                tv_teacher_comment.setVisibility(View.GONE);
                et_teacher_comment.setVisibility(View.VISIBLE);
            } else {
                tv_teacher_name.setVisibility(View.VISIBLE);
                tv_teacher_name.setText("老师评价：");
                tv_teacher_comment.setVisibility(View.VISIBLE);
                tv_teacher_comment.setText(commentStr);
                et_teacher_comment.setVisibility(View.GONE);
            }
        }

        /**
         * The edit box is always hidden here, so a student can read an existing comment but never
         * write one.
         */
        private void setStudentComment(String commentStr) {
            et_teacher_comment.setVisibility(View.GONE);
            LogUtils.d("TaskPadListAdapter", "学生？");
            if (commentStr == null || commentStr.equals("null")) {
                tv_teacher_comment.setVisibility(View.GONE);
                tv_teacher_name.setVisibility(View.GONE);
            } else {
                tv_teacher_name.setVisibility(View.VISIBLE);
                tv_teacher_name.setText("老师评价：");
                tv_teacher_comment.setVisibility(View.VISIBLE);
                tv_teacher_comment.setText(commentStr);
            }
        }

        /**
         * Tapping the star opens TeacherGradingActivity with the task result id and the bound
         * position as extras.
         */
        private void setTeacherAction(final TaskPadItem item, final int holderPosition) {
            iv_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("TaskPadListAdapter", "点击了评分");
                    Intent intent = new Intent(mContext, TeacherGradingActivity.class);
                    intent.putExtra("taskResId", item.getTask_result_id());
                    intent.putExtra("holderPosition", holderPosition);
                    mContext.startActivity(intent);
                }
            });

            //老师评论
            et_teacher_comment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            et_teacher_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the send action is consumed; returning false for other actions leaves
                    // them to the default handling.
                    boolean handle = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // Surrounding whitespace is trimmed first, so a comment of only spaces is
                        // rejected with a toast and nothing is sent.
                        String commentStr = v.getText().toString().trim();
                        if (TextUtils.isEmpty(commentStr)) {
                            Toast.makeText(mContext, "评论不能为空!", Toast.LENGTH_SHORT).show();
                        } else {
                            editTeacherComment(item.getTask_result_id(), commentStr, item);
                            // The box is cleared as soon as the request starts, before the server
                            // answers. If the request fails, the typed text is gone.
                            et_teacher_comment.setText("");
                        }
                        handle = true;
                    }
                    return handle;
                }
            });
        }

        /**
         * Does nothing when the task result id is null or empty. On msg "0" the new comment is
         * kept in the item and the list is bound again, so it shows wherever the item is. "1"
         * means no permission and "2" means a server failure.
         * Any other msg is ignored.
         */
        private void editTeacherComment(String taskResultId, final String commentStr, final TaskPadItem item) {
            if (taskResultId == null || taskResultId.length() == 0) {
                return;
            }
            // The teacher id comes from the same "user_id" preference the praise request uses.
            String teacherId = PreferenceUtil.getString(mContext,"user_id");
            OkHttpUtils.post().url(Constant.URL.SEND_RESULT_TEACHER_COMMENT)
                    .addParams("id", taskResultId)
                    .addParams("t_id", teacherId)
                    .addParams("comment", commentStr)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.e("TaskPadListAdapter", "Error:" + e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.d("TaskPadListAdapter", "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        if ("0".equals(msg)) {
                            item.setTeacher_comment(commentStr);
                            // Rebinding sends the row through setTeacherComment again, where the
                            // now non-null comment hides the edit box and shows the text.
                            notifyDataSetChanged();
                        } else if ("1".equals(msg)){
                            Toast.makeText(mContext, "对不起您没有评论的权限", Toast.LENGTH_SHORT).show();
                        } else if ("2".equals(msg)) {
                            Toast.makeText(mContext, "由于系统原因评论失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        /**
         * 评分弹窗。
         */
        private void showPopupWindow(TaskPadItem mItem) {
            // Fills the screen with a star-rating layout and dims the activity window to a quarter
            // of its alpha while the popup is open. The dismiss listener restores full alpha. A
            // tap on the tv_tag_6 view closes it, and each rating change shows rate divided by
            // 2.0, so a rate of 9 reads "4.5分".
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_teacher_star, null);
            final PopupWindow popupWindow = new PopupWindow(mContext);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            setBackgroundAlpha(0.25f);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });
            StarRatingView ratingView = (StarRatingView) contentView.findViewById(R.id.starview_stars);
            final TextView tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
            TextView tv_dimiss = (TextView) contentView.findViewById(R.id.tv_tag_6);
            tv_dimiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            ratingView.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                @Override
                public void onRateChange(int rate) {
                    tv_tips.setText(rate / 2.0 + "分");
                }
            });
            View rootview = LayoutInflater.from(mContext).inflate(R.layout.fragment_teacher_task_pad, null);
            // The popup is shown centred, with the freshly inflated fragment_teacher_task_pad view
            // passed as the anchor view.
            popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        }

        /**
         * mContext must be an Activity, or the cast throws ClassCastException. FLAG_DIM_BEHIND is
         * added on every call, including the restoring call with alpha 1, and is never cleared
         * here.
         */
        private void setBackgroundAlpha(float bgAlpha) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = bgAlpha;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
