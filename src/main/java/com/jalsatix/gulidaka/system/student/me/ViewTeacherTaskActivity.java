/*
 * Lists the tasks a teacher has published for the logged-in student. onCreate reads the teacher id
 * from the intent, then init finds the views, starts the request and attaches a TaskRecAdapter
 * that shares mTaskItemList. The POST sends the teacher id and the student id stored under
 * "user_id" in preferences. Each entry of the response's "taskInf" array becomes a TaskItem
 * appended to the shared list, and the adapter is then notified. An empty array clears the list
 * and shows the not-found message instead, and the back icon finishes the activity.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师发布的任务
 */

public class ViewTeacherTaskActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private String teacher_id;
    private TextView tv_task_not_found;
    private RecyclerView rv_task;
    private TaskRecAdapter mTaskRecAdapter;

    private final String TAG = "ViewTeacherTaskAct";

    /**
     * This same list instance is handed to the adapter, so items added in the callback appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<TaskItem> mTaskItemList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_view_teacher_task);
        // This is null if the launching intent lacks the extra, and initData then sends no
        // request.
        teacher_id = getIntent().getStringExtra("teacher_id");
        init();

    }

    private void init() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        rv_task=(RecyclerView)findViewById(R.id.rv_task);
        tv_task_not_found=(TextView)findViewById(R.id.tv_task_not_found);
        rv_task.setLayoutManager(new LinearLayoutManager(this));
        // The request is asynchronous, so its callback, which notifies mTaskRecAdapter, runs only
        // after the adapter below has been assigned.
        initData();
        mTaskRecAdapter=new TaskRecAdapter(this,mTaskItemList);
        rv_task.setAdapter(mTaskRecAdapter);

        iv_back.setOnClickListener(this);
    }

    private void initData() {
        // With no teacher id no request is made, and the list stays empty.
        if (teacher_id!=null){
            String student_id= PreferenceUtil.getString(ViewTeacherTaskActivity.this,"user_id");
            OkHttpUtils.post().url(Constant.URL.STUDENT_GET_TEACHER_TASK).addParams("t_id",teacher_id).addParams("s_id",student_id)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failures are only logged, and the list and the not-found view stay as they
                    // were.
                    LogUtils.e(TAG,"failed to get data:"+e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        LogUtils.d(TAG,"response:"+response);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray taskList=jsonObject.getJSONArray("taskInf");
                        int size=taskList.length();
                        // A zero-length array goes to showMissingView and any other size builds
                        // rows. A missing "taskInf" key throws JSONException, caught below, so
                        // nothing changes on screen.
                        if (size==0)
                            showMissingView();
                        else {
                            for (int i=0;i<size;i++){
                                // Each element needs all seven string fields. getString throws on
                                // a missing key and ends the loop partway, leaving earlier items
                                // added but the adapter not notified.
                                TaskItem temp=new TaskItem();
                                JSONObject currentTask=taskList.getJSONObject(i);
                                temp.setTask_id(currentTask.getString("task_id"));
                                temp.setTask_logo_url(currentTask.getString("task_logo"));
                                temp.setTask_title(currentTask.getString("task_name"));
                                temp.setTask_content(currentTask.getString("info"));
                                temp.setTeacher_name(currentTask.getString("t_name"));
                                temp.setComplexity(currentTask.getString("level"));
                                temp.setStatus(currentTask.getString("status"));
                                mTaskItemList.add(temp);
                            }
                            // The message is hidden explicitly here because the layout or an
                            // earlier empty result may have left it visible.
                            tv_task_not_found.setVisibility(View.GONE);
                            mTaskRecAdapter.notifyDataSetChanged();
                            LogUtils.d(TAG,"size: "+size);
                        }
                    }catch (JSONException e){e.printStackTrace();}

                }
            });
        }
    }

    private void showMissingView() {
        // Clearing first keeps the list and the adapter in step before the empty message is shown.
        mTaskItemList.clear();
        tv_task_not_found.setVisibility(View.VISIBLE);
        mTaskRecAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener, and it closes the
        // activity.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
        }
    }
}
