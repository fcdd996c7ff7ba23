/*
 * Shows the details of a single task and lets the student rate its difficulty. The task id comes
 * from the starting Intent and is posted with the stored student id. A "msg" of "0" is parsed into
 * a TaskDetailItem and rendered by notifyUI. Tapping the self-rating row opens
 * SelfCommentDiffActivity, and the new rating comes back as a SelfLevelEvent through EventBus, not
 * as an activity result. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so it receives rating events only while it exists.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.SelfLevelEvent;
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

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TaskDetailActivity";

    private ImageView iv_back, iv_right_arrow;
    private TextView tv_task_title, tv_task_content, tv_teacher_name, tv_start_date, tv_end_date, tv_task_level, tv_self_level;
    private RelativeLayout rl_self_comment_diff;
    private ImageView iv_task_logo;
    /**
     * Id received from the previous screen. It is sent to the server and passed on to the rating
     * screen.
     */
    private String task_id;
    /**
     * Current self-rating code. It is null until the details load, is then set from the server,
     * and is overwritten by each SelfLevelEvent. It is passed to the rating screen when the row is
     * tapped.
     */
    private String self_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_task_detail);
        // Registration is needed before onEventMainThread can receive rating updates. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        //接收从上个界面传来的数据
        task_id = getIntent().getStringExtra("task_id");

        // Views must be found before the listeners are attached and before notifyUI writes into
        // them.
        setupView();
        setListeners();
        initData();
    }

    private void setupView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_task_logo = (ImageView) findViewById(R.id.iv_task_logo);
        tv_task_title = (TextView) findViewById(R.id.tv_task_title);
        tv_task_content = (TextView) findViewById(R.id.tv_task_content);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_task_level = (TextView) findViewById(R.id.tv_task_level);
        tv_self_level = (TextView) findViewById(R.id.tv_self_level);

        iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
        rl_self_comment_diff = (RelativeLayout) findViewById(R.id.rl_self_comment_diff);

    }

    private void setListeners() {
        //侦听器
        iv_back.setOnClickListener(this);
        rl_self_comment_diff.setOnClickListener(this);
    }

    private void initData() {
        String studentId = PreferenceUtil.getString(this,"user_id");
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_STUDENT_TASK_DETAIL)
                .addParams("task_id", task_id)
                .addParams("s_id", studentId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d(TAG, "Failed to get data for", e);
                        Toast.makeText(TaskDetailActivity.this, "获取任务信息失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //界面已销毁时不再更新：Glide 不能向已销毁的 Activity 加载图片
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                            return;
                        }
                        try {
                            LogUtils.d(TAG, response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            //获取信息成功
                            if ("0".equals(msg)) {
                                //解析获取到的json对象
                                JSONObject taskInfo = jsonObject.getJSONObject("taskInfo");
                                TaskDetailItem temp = new TaskDetailItem();
                                temp.setTeacher_id(taskInfo.getString("t_id"));
                                temp.setTeacher_name(taskInfo.getString("t_name"));
                                temp.setTask_logo_url(taskInfo.getString("task_logo"));
                                temp.setTask_name(taskInfo.getString("task_name"));
                                temp.setTask_level(taskInfo.getString("level"));
                                temp.setStart_date(taskInfo.getString("s_date"));
                                temp.setEnd_date(taskInfo.getString("e_date"));
                                temp.setTask_content(taskInfo.getString("info"));
                                temp.setSelf_level(taskInfo.getString("self_level"));
                                temp.setStatus(taskInfo.getString("status"));

                                notifyUI(temp);

                            } else if ("1".equals(msg)) {
                                Toast.makeText(TaskDetailActivity.this, "无法获取任务信息，请重新尝试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TaskDetailActivity.this, "获取任务信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void notifyUI(TaskDetailItem item) {
        //加载pic
        String picUrl = Constant.URL.BASE_URL + item.getTask_logo_url();
        Glide.with(this).load(picUrl).into(iv_task_logo);

        tv_task_title.setText(item.getTask_name());
        tv_task_content.setText(item.getTask_content());
        tv_teacher_name.setText(item.getTeacher_name());

        // Both dates are displayed with the yyyy-MM-dd pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        tv_start_date.setText(DateUtils.getDateString(item.getStart_date(), format));
        tv_end_date.setText(DateUtils.getDateString(item.getEnd_date(), format));

        tv_task_level.setText(getTaskLevel(item.getTask_level()));
        tv_self_level.setText(getSelfLevel(item.getSelf_level()));
        // Kept so the click handler can pass the current rating to the next screen.
        self_level = item.getSelf_level();

        //设置完成状态
        String task_status = item.getStatus();
        setUIStatus(task_status);

        LogUtils.d(TAG, "加载完成");
    }

    /**
     * Statuses "2" and "3" lock the rating row, so it cannot be clicked and its arrow is hidden.
     * Every other status leaves the row as the layout defines it.
     */
    private void setUIStatus(String status) {
        switch (status) {
            case "2":
            case "3":
                rl_self_comment_diff.setClickable(false);
                // INVISIBLE keeps the arrow's space, so the row layout does not shift.
                iv_right_arrow.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Maps "1" to easy and "2" to hard. Any other code gives an empty label.
     */
    private String getTaskLevel(String level) {
        String res = "";
        if ("1".equals(level)) {
            res = "易";
        } else if ("2".equals(level)) {
            res = "难";
        }
        return res;
    }

    /**
     * Same mapping as getTaskLevel, plus "0" for a task the student has not rated yet.
     */
    private String getSelfLevel(String level) {
        String res = "";
        if ("0".equals(level)) {
            res = "未评级";
        } else if ("1".equals(level)) {
            res = "易";
        } else if ("2".equals(level)) {
            res = "难";
        }
        return res;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_self_comment_diff:
                // The current rating goes along as an extra. The new one returns through
                // SelfLevelEvent.
                Intent intent = new Intent(this, SelfCommentDiffActivity.class);
                intent.putExtra("task_id", task_id);
                //利用EventBus进行回调
                intent.putExtra("self_level", self_level);
                startActivity(intent);
                break;
        }
    }
    /**
     * EventBus calls this on the main thread for every posted SelfLevelEvent while the activity is
     * registered. It updates both the stored code and the label.
     */
    public void onEventMainThread(SelfLevelEvent event) {
        LogUtils.d(TAG, "event.getmsg():"+event.getMsg());
        self_level = event.getMsg();
        tv_self_level.setText(getSelfLevel(event.getMsg()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
