/*
 * Shows one teacher task's details, fetched from the server by the task_id intent extra, and opens
 * an edit screen when the task's status allows it. onCreate registers with EventBus, binds the
 * views and listeners, then calls initData. initData posts task_id to the detail endpoint, and its
 * callback parses taskInfo into a fresh TaskTchDetailItem that updateUI stores and renders. The
 * edit button starts hidden, and updateUI shows it only for status "0" or "1"; tapping it hands
 * the stored item to ChangeTaskActivity. A TaskDetailFinishEvent on EventBus runs initData again
 * so the screen reloads, and onDestroy undoes the registration.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

import android.content.Intent;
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
import com.jalsatix.gulidaka.system.event.TaskDetailFinishEvent;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.DateUtils;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TaskDetailsActivity";
    /**
     * The item handed to the edit screen. initData sets it to an empty item before each request,
     * and updateUI replaces it with the parsed item and fills in its task_id.
     */
    private TaskTchDetailItem mTaskTchDetailItem;
    private String task_id;
    private ImageView iv_back;
    private TextView tv_edit;
    private MLRoundedImageView iv_task_logo;
    private TextView tv_task_title;
    private TextView tv_task_content;
    private TextView tv_student_names;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_task_level;
    private RelativeLayout rl_task_student_names;
    private RelativeLayout rl_start_date;
    private RelativeLayout rl_end_date;
    private RelativeLayout rl_task_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else, because both initData (request parameter) and updateUI
        // (copied into the item) depend on it.
        task_id = getIntent().getStringExtra("task_id");
        // Registration must happen before any TaskDetailFinishEvent can arrive, so that
        // onEventMainThread is called; onDestroy removes it again.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_task_details);
        // The order matters: setListeners and updateUI dereference the view fields, so setupView
        // must run first or they would hit nulls.
        setupView();
        setListeners();
        initData();
    }

    private void setupView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        // Kept hidden until a response supplies a status that allows editing, so a task that has
        // not loaded cannot be edited.
        tv_edit.setVisibility(View.GONE);
        iv_task_logo = (MLRoundedImageView) findViewById(R.id.iv_task_logo);
        tv_task_title = (TextView) findViewById(R.id.tv_task_title);
        tv_task_content = (TextView) findViewById(R.id.tv_task_content);
        tv_student_names = (TextView) findViewById(R.id.tv_student_names);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_task_level = (TextView) findViewById(R.id.tv_task_level);
        rl_task_student_names = (RelativeLayout) findViewById(R.id.rl_task_student_names);
        rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        rl_task_level = (RelativeLayout) findViewById(R.id.rl_task_level);
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        rl_task_student_names.setOnClickListener(this);
        rl_start_date.setOnClickListener(this);
        rl_end_date.setOnClickListener(this);
        rl_task_level.setOnClickListener(this);
    }

    private void initData() {
        mTaskTchDetailItem = new TaskTchDetailItem();

        OkHttpUtils
                .post()
                .url(Constant.URL.GET_TEACHER_TASK_DETAIL)
                .addParams("task_id", task_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "failed to get data:" + e.toString());
                        Toast.makeText(TaskDetailsActivity.this, "获取任务详情失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:" + response);
                            // 解析response
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without "msg" throws JSONException, which is only
                            // printed. A msg value other than "0" or "1" is ignored with no
                            // feedback to the user.
                            String msg = jsonObject.getString("msg");
                            if ("0".equals(msg)) {
                                // 获取成员集合
                                JSONObject taskInfo = jsonObject.getJSONObject("taskInfo");
                                ArrayList<String> idList = new ArrayList<String>();
                                ArrayList<String> nameList = new ArrayList<String>();
                                JSONArray container;
                                // s_id and s_name are read as two separate arrays and copied in
                                // order. Their lengths are not compared, so a mismatch carries
                                // through into the item.
                                container = taskInfo.getJSONArray("s_id");
                                int size = container.length();
                                for (int i = 0; i < size; i++) {
                                    idList.add(container.getString(i));
                                }
                                container = taskInfo.getJSONArray("s_name");
                                int size2 = container.length();
                                for (int i = 0; i < size2; i++) {
                                    nameList.add(container.getString(i));
                                }
                                // The item is fully built before updateUI runs. If a getString
                                // throws partway through parsing, the previously shown data and
                                // the stored item stay as they were.
                                TaskTchDetailItem temp = new TaskTchDetailItem();
                                temp.setStudentIdList(idList);
                                temp.setStudentNameList(nameList);
                                temp.setTask_logo_url(taskInfo.getString("task_logo"));
                                temp.setTask_title(taskInfo.getString("task_name"));
                                temp.setTask_content(taskInfo.getString("info"));
                                temp.setTask_level(taskInfo.getString("level"));
                                temp.setTask_status(taskInfo.getString("status"));
                                temp.setStart_date(taskInfo.getString("s_date"));
                                temp.setEnd_date(taskInfo.getString("e_date"));
                                // 更新UI
                                updateUI(temp);
                            } else if ("1".equals(msg)) {
                                Toast.makeText(TaskDetailsActivity.this, "获取任务详情失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void updateUI(TaskTchDetailItem item) {
        mTaskTchDetailItem = item;
        // The response fields that are read do not include a task id, so the one from the intent
        // is copied in for the edit screen to use.
        mTaskTchDetailItem.setTask_id(task_id);
        // 详情显示
        Glide.with(this).load(Constant.URL.BASE_URL + item.getTask_logo_url()).asBitmap().into(iv_task_logo);
        tv_task_title.setText(item.getTask_title());
        tv_task_content.setText(item.getTask_content());
        // List.toString gives "[Li, Wang]", and the substring drops the first and last characters,
        // leaving "Li, Wang". An empty list gives "[]", which becomes "".
        tv_student_names.setText(getStudentNames(item).substring(1, getStudentNames(item).length() - 1));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        tv_start_date.setText(DateUtils.getDateString(item.getStart_date(), sdf));
        tv_end_date.setText(DateUtils.getDateString(item.getEnd_date(), sdf));
        tv_task_level.setText(getComplexity(item.getTask_level()));
        // 按钮显示
        String status = item.getTask_status();
        // Status "0" or "1" shows the button, and "2" or "3" hides it. Any other value leaves its
        // visibility as the previous load (or setupView) set it.
        if ("0".equals(status) || "1".equals(status)) {
            tv_edit.setVisibility(View.VISIBLE);
        } else {
            if ("2".equals(status) || "3".equals(status)) {
                tv_edit.setVisibility(View.GONE);
            }
        }
    }

    private String getStudentNames(TaskTchDetailItem item) {
        return item.getStudentNameList().toString();
    }

    /**
     * Maps "1" to 易 and "2" to 难. Any other value, including null, gives an empty label.
     */
    private String getComplexity(String level) {
        String res = "";
        if ("1".equals(level)) {
            res = "易";
        } else if ("2".equals(level)) {
            res = "难";
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                Intent changeTaskIntent = new Intent(this, ChangeTaskActivity.class);
                Bundle bundle = new Bundle();
                // Passes the item last stored by updateUI, or the empty placeholder if a reload is
                // still in flight.
                bundle.putSerializable("taskInfo", mTaskTchDetailItem);
                changeTaskIntent.putExtras(bundle);
                startActivity(changeTaskIntent);
                break;
        }
    }

    /**
     * Under the greenrobot EventBus naming convention this handler runs on the main thread. Each
     * event issues a fresh request, which resets the stored item and then re-renders the screen.
     */
    public void onEventMainThread(TaskDetailFinishEvent baseEvent) {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
