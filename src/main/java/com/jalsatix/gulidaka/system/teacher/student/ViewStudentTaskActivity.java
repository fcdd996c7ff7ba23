/*
 * Lists one student's tasks for the signed-in teacher. It reads student_id from the starting
 * intent and posts it with the teacher id from preferences. The reply's "taskInf" array is turned
 * into TeacherTaskCenterItem rows in a list that the RecyclerView adapter shares. An empty array
 * shows a "not found" text instead of rows.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.teacher.personalCenter.TeacherTaskCenterItem;
import com.jalsatix.gulidaka.system.teacher.personalCenter.TeacherTaskCenterRecAdapter;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewStudentTaskActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tag for the log calls in the request callbacks.
     */
    private final String TAG = "ViewStudentTaskAct";

    private ImageView iv_back;
    private TextView tv_task_not_found;
    private RecyclerView rv_task;
    /**
     * Taken from the "student_id" extra; when it is null, no request is sent and the list stays
     * empty.
     */
    private String student_id;
    /**
     * The adapter is given this same list, so clearing and filling it here, then calling
     * notifyDataSetChanged, updates the screen.
     */
    private ArrayList<TeacherTaskCenterItem> mTaskItemList = new ArrayList<>();
    private TeacherTaskCenterRecAdapter mTaskRecAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_student_task);
        // Read before init, because initData sends the request with this value.
        student_id = getIntent().getStringExtra("student_id");
        init();
    }

    /**
     * 初始化界面
     */
    private void init() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_task_not_found = (TextView)findViewById(R.id.tv_task_not_found);
        rv_task = (RecyclerView)findViewById(R.id.rv_task);
        rv_task.setLayoutManager(new LinearLayoutManager(this));
        // initData only starts the request here; the callbacks that use mTaskRecAdapter run when
        // the response arrives, and the adapter is assigned on the next line.
        initData();
        mTaskRecAdapter = new TeacherTaskCenterRecAdapter(this, mTaskItemList);
        rv_task.setAdapter(mTaskRecAdapter);
        iv_back.setOnClickListener(this);
    }

    /**
     * 从网络上获得任务相关的信息
     */
    private void initData() {
        if (student_id != null) {
            String teacher_id = PreferenceUtil.getString(this, "user_id");
            OkHttpUtils

                    .post()
                    .url(Constant.URL.TEACHER_GET_STUDENT_TASK)
                    .addParams("t_id", teacher_id)
                    .addParams("s_id", student_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e(TAG, "failed to get data:" + e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.d(TAG, "response:" + response);
                            try {
                                // A reply without the "taskInf" array, or with a task missing one
                                // of the keys read below, ends in the JSONException handler, and
                                // the list is left as it was.
                                JSONArray taskList = new JSONObject(response).getJSONArray("taskInf");
                                int size = taskList.length();
                                // Zero tasks clears the list and shows the not-found text, so
                                // tasks shown earlier disappear.
                                if (size == 0) {
                                    showMissingView();
                                } else {
                                    // Cleared before refilling, so a repeated load replaces the
                                    // rows instead of duplicating them.
                                    mTaskItemList.clear();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject currentTask = taskList.getJSONObject(i);
                                        TeacherTaskCenterItem temp = new TeacherTaskCenterItem();
                                        // Every item gets type 1 and this screen's student id,
                                        // besides the fields copied from the reply.
                                        temp.setType(1);
                                        temp.setStudent_id(student_id);
                                        temp.setTask_id(currentTask.getString("task_id"));
                                        temp.setTask_logo_url(currentTask.getString("task_logo"));
                                        temp.setTask_title(currentTask.getString("task_name"));
                                        temp.setTask_content(currentTask.getString("info"));
                                        temp.setLevel(currentTask.getString("level"));
                                        temp.setTotal_num(currentTask.getString("total_num"));
                                        temp.setStatus(currentTask.getString("status"));
                                        mTaskItemList.add(temp);
                                    }
                                    // Hides any not-found text left by an earlier empty reply
                                    // before the filled list is shown.
                                    dimissMissingView();
                                    mTaskRecAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 将缺失任务信息的提示显示
     */
    private void showMissingView(){
        // Empties the shared list before notifying, so the RecyclerView shows no rows beneath the
        // not-found text.
        mTaskItemList.clear();
        tv_task_not_found.setVisibility(View.VISIBLE);
        mTaskRecAdapter.notifyDataSetChanged();
    }

    /**
     * 将缺失任务信息的提示隐藏
     */
    private void dimissMissingView(){
        tv_task_not_found.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled; it closes this screen.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
