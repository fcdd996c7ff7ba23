/*
 * Shows and edits one student's result for one task. onCreate registers for bus events, binds the
 * views and their listeners, then asks the server for the result of the intent's task id and the
 * stored user id. The response fills the screen and sets the result id that later posts send. The
 * star bar and the time picker write score and total_minutes, and the flags isInitialized and
 * isChanged decide whether those writes count as user edits. Save posts only after a change,
 * release posts whatever the flag says and then opens the status screen, and a finish event from
 * the bus closes this screen.
 */
package com.jalsatix.gulidaka.system.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.TodayAchievementFinishEvent;
import com.jalsatix.gulidaka.system.ui.StarRatingView;
import com.jalsatix.gulidaka.system.utils.DateUtils;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设定今日完成情况
 * 接收的参数：今日任务的id
 * 根据任务id和学生id获得学生今日任务完成情况----checkTaskResultInf
 */

public class TodayAchievementActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TodayAchievementAct";
    private TextView tv_title, tv_teacher, tv_release_time, tv_end_time, tv_star_score, tv_work_time;
    private StarRatingView srv_ratable;
    private TimePicker mTimePicker;
    private ImageView iv_back, arrow;
    private Button bt_release, bt_save_status;
    private RelativeLayout rl_work_time;
    /**
     * isView tracks whether the time picker is open. isChanged marks an unsaved user edit.
     * isInitialized is true only while updateUI echoes a stored record, so the listeners do not
     * count that echo as an edit.
     */
    private boolean isView = false, isChanged = false, isInitialized = false;
    /**
     * total_minutes is hours*60+minutes from the picker. score is the raw star rate, which is
     * shown as half its value, so a rate of 7 reads "3.5分".
     */
    private int total_minutes = 0, score = 0;
    /**
     * task_result_id stays null until the fetch succeeds; release and sendMessage refuse to post
     * while it is null.
     */
    private String task_id, task_result_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //EventBus注册
        EventBus.getDefault().register(this);
        setContentView(R.layout.student_activity_everyday_achievement);
        // The task id comes from the intent extra "task_id" and is sent with the fetch in
        // initData.
        task_id = getIntent().getStringExtra("task_id");
        // Views must be bound before listeners are attached, and both before initData, whose
        // callback writes into these views.
        setupView();
        setListeners();
        initData();
    }

    private void setupView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_teacher = (TextView) findViewById(R.id.tv_teacher);
        tv_release_time = (TextView) findViewById(R.id.tv_release_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        srv_ratable = (StarRatingView) findViewById(R.id.srv_ratable);
        tv_star_score = (TextView) findViewById(R.id.tv_star);
        mTimePicker = (TimePicker) findViewById(R.id.tp_time_picker);
        // With the 24-hour view, the picker hour maps directly to hours of practice in
        // TimeListener.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener(new TimeListener());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_release = (Button) findViewById(R.id.bt_release_status);
        bt_save_status = (Button) findViewById(R.id.bt_save_status);
        rl_work_time = (RelativeLayout) findViewById(R.id.rl_work_time);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);
        arrow = (ImageView) findViewById(R.id.iv_down);
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        bt_release.setOnClickListener(this);
        bt_save_status.setOnClickListener(this);
        rl_work_time.setOnClickListener(this);
        srv_ratable.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int rate) {
                // score follows every change, including the echo from setRate in updateUI.
                score = rate;
                // During an echo the value is shown without touching isChanged.
                if (isInitialized) {
                    tv_star_score.setText((double) rate / 2 + "分");
                    return;
                }
                // A zero rate keeps the hint text until the user has changed something; after that
                // it shows "0.0分".
                if (rate == 0) {
                    if (isChanged) {
                        tv_star_score.setText("0.0分");
                    } else {
                        tv_star_score.setText("滑动星星对自己打分");
                    }
                } else {
                    // Any nonzero rate outside an echo counts as an edit, e.g. rate 5 shows "2.5分"
                    // and lets save post.
                    isChanged = true;
                    tv_star_score.setText((double) rate / 2 + "分");
                }
            }
        });
    }

    //初始化数据
    private void initData() {
        // The student id is read from preferences under "user_id" and sent as s_id.
        String studentId = PreferenceUtil.getString(this, "user_id");
        // The result id is known only after this response arrives. Until then, save and release
        // send nothing and say that the record was not fetched.
        OkHttpUtils.post().url(Constant.URL.GET_STUDENT_TASK_RESULT).addParams("task_id", task_id).addParams("s_id", studentId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(TAG, "failed to get data:" + e.toString());
                Toast.makeText(TodayAchievementActivity.this, "获取任务完成情况失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    LogUtils.d(TAG, "response: " + response);
                    // msg "0" carries the record in resultInf and "1" means failure; any other
                    // value is ignored, and parse errors are only printed.
                    if ("0".equals(msg)) {
                        JSONObject taskResult = jsonObject.getJSONObject("resultInf");
                        TaskResultInfo temp = new TaskResultInfo();
                        temp.setTask_result_id(taskResult.getString("task_res_id"));
                        temp.setTask_title(taskResult.getString("task_name"));
                        temp.setTeacher_name(taskResult.getString("t_name"));
                        temp.setStart_date(taskResult.getString("s_date"));
                        temp.setEnd_date(taskResult.getString("e_date"));
                        temp.setScore(taskResult.getInt("score"));
                        temp.setPractice_time(taskResult.getInt("time"));
                        temp.setStatus(taskResult.getString("status"));
                        updateUI(temp);
                    } else if ("1".equals(msg)) {
                        Toast.makeText(TodayAchievementActivity.this, "获取任务完成情况失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateUI(TaskResultInfo item) {
        // Storing the result id here is what makes save and release able to post.
        task_result_id = item.getTask_result_id();
        // total_minutes is set from the record directly, so a zero-minute record still blocks save
        // and release even if the picker does not fire.
        total_minutes = item.getPractice_time();
        tv_title.setText(item.getTask_title());
        tv_teacher.setText(item.getTeacher_name());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        tv_release_time.setText(DateUtils.getDateString(item.getStart_date(), format));
        tv_end_time.setText(DateUtils.getDateString(item.getEnd_date(), format));
        // 已有记录时，下面的回显不算作用户修改
        if (item.getPractice_time() > 0) {
            isInitialized = true;
        }
        srv_ratable.setRate(item.getScore());
        // 85 stored minutes become hour 1 and minute 25; these setters may fire TimeListener,
        // which also updates the label and total_minutes.
        mTimePicker.setCurrentHour(item.getPractice_time() / 60);
        mTimePicker.setCurrentMinute(item.getPractice_time() % 60);
        LogUtils.d(TAG, "Today :" + item.toString());
        // The flag is cleared right after the echo so later user moves count as edits. When the
        // stored time was 0 it was never set, so a nonzero stored score sets isChanged.
        isInitialized = false;
        setUIStatus(item.getStatus());
    }

    private void setUIStatus(String status) {
        // Status "1" locks the screen: no picker toggle, no save button, no release, no rating.
        // Any other status, null included, unlocks it.
        if ("1".equals(status)) {
            rl_work_time.setClickable(false);
            bt_save_status.setVisibility(View.GONE);
            bt_release.setText("您已发布状态");
            bt_release.setClickable(false);
            srv_ratable.setRatable(false);
        } else {
            rl_work_time.setClickable(true);
            bt_save_status.setVisibility(View.VISIBLE);
            bt_release.setClickable(true);
            srv_ratable.setRatable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The echo flag is cleared before leaving.
                isInitialized = false;
                finish();
                break;
            case R.id.rl_work_time:
                // Each tap toggles the picker and swaps the arrow icon: up while open, down while
                // closed.
                if (!isView) {
                    isView = true;
                    mTimePicker.setVisibility(View.VISIBLE);
                    arrow.setBackground(getResources().getDrawable(R.mipmap.up));

                } else {
                    isView = false;
                    mTimePicker.setVisibility(View.GONE);
                    arrow.setBackground(getResources().getDrawable(R.mipmap.down));
                }
                break;
            case R.id.bt_release_status:
                release();
                break;
            case R.id.bt_save_status:
                sendMessage();
                break;
        }
    }

    //发布状态
    private void release() {
        // Release checks the same preconditions as save but ignores isChanged, so it always
        // resends the current time and score.
        if (total_minutes == 0) {
            Toast.makeText(this, "对不起，任务完成时间不能为0", Toast.LENGTH_SHORT).show();
        } else if (task_result_id == null) {
            Toast.makeText(this, "获取任务完成情况失败", Toast.LENGTH_SHORT).show();
        } else {
            OkHttpUtils.post().url(Constant.URL.SET_STUDENT_TASK_RESULT).addParams("task_result_id", task_result_id).addParams("practice_time", String.valueOf(total_minutes)).addParams("self_score", String.valueOf(score)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.e(TAG, "failed to get data" + e.toString());
                    Toast.makeText(TodayAchievementActivity.this, "发表状态失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        LogUtils.d(TAG, "发送：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        if ("0".equals(msg)) {
                            // On success the result id is passed to ReleaseStatusActivity; this
                            // screen stays open underneath until a TodayAchievementFinishEvent
                            // arrives.
                            Bundle bundle = new Bundle();
                            bundle.putString("task_result_id", task_result_id);
                            Intent intent = new Intent(TodayAchievementActivity.this, ReleaseStatusActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if ("1".equals(msg)) {
                            Toast.makeText(TodayAchievementActivity.this, "由于系统原因，不能发表状态", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //保存时间、星级分数
    private void sendMessage() {
        if (total_minutes == 0) {
            Toast.makeText(this, "对不起，任务完成时间不能为0", Toast.LENGTH_SHORT).show();
        } else if (task_result_id == null) {
            Toast.makeText(this, "获取任务完成情况失败", Toast.LENGTH_SHORT).show();
        } else if (isChanged) {
            OkHttpUtils.post().url(Constant.URL.SET_STUDENT_TASK_RESULT)
                    .addParams("task_result_id", task_result_id)
                    .addParams("practice_time", String.valueOf(total_minutes))
                    .addParams("self_score", String.valueOf(score)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.e(TAG, "failed to get data" + e.toString());
                    Toast.makeText(TodayAchievementActivity.this, "保存完成情况失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        LogUtils.d(TAG, "发送：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        if ("0".equals(msg)) {
                            Toast.makeText(TodayAchievementActivity.this, "保存完成情况成功", Toast.LENGTH_SHORT).show();
                            // Clearing the flag means a second save without new edits skips the
                            // network.
                            isChanged = false;
                        } else if ("1".equals(msg)) {
                            Toast.makeText(TodayAchievementActivity.this, "保存完成情况失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, "保存完成情况成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread on the main thread; any
     * TodayAchievementFinishEvent posted while registered closes this screen.
     */
    public void onEventMainThread(TodayAchievementFinishEvent baseEvent) {
        finish();
    }

    //时间选择器改变监听器
    class TimeListener implements TimePicker.OnTimeChangedListener {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            tv_work_time.setText(hourOfDay + "小时 " + minute + "分钟");
            // Picker changes made by the echo in updateUI do not count as edits.
            if (!isInitialized) {
                isChanged = true;
            }
            // For example 2 hours 5 minutes gives 125, the value posted as practice_time.
            total_minutes = hourOfDay * 60 + minute;
            System.out.println("h:" + hourOfDay + " m:" + minute);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to, or holding, the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
