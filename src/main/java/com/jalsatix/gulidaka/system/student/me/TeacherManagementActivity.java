/*
 * Lists every teacher linked to the logged-in student, fetched with the student id stored in
 * preferences, and shows an empty-state message when there are none. A single ArrayList is shared
 * with the RecyclerView adapter. Each load or removal changes it in place and then calls
 * notifyDataSetChanged. The activity stays registered on EventBus from onCreate until onDestroy. A
 * type-1 event from the teacher info screen either removes the row at the given index or, when the
 * index is negative, reloads the list from the server. The new-teacher row opens a separate
 * screen.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.TeacherManagementEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师管理页面-显示某个学生的全部老师
 */
public class TeacherManagementActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_teacher;
    private ImageView iv_back;
    private TeacherRecAdapter mTeacherRecAdapter;
    private TextView tv_no_teacher;
    /**
     * The adapter holds this same list object, so it must be changed in place with clear, add or
     * remove. Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<TeacherListItem> mTeacherList = new ArrayList<>();
    private RelativeLayout rl_new_teacher;

    private static final String TAG = "TeacherManagementAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_activity_teacher_management);

        // Because registration lasts until onDestroy, deletion events still arrive while the
        // teacher info screen is on top of this one.
        EventBus.getDefault().register(this);

        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_no_teacher = (TextView) findViewById(R.id.tv_no_teacher);
        tv_no_teacher.setVisibility(View.GONE);
        rl_new_teacher = (RelativeLayout) findViewById(R.id.rl_new_teacher);
        rv_teacher = (RecyclerView) findViewById(R.id.rv_teacher_management);

        rv_teacher.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts out with the still-empty list. Rows appear only after the
        // asynchronous response fills it.
        mTeacherRecAdapter = new TeacherRecAdapter(this, mTeacherList);
        rv_teacher.setAdapter(mTeacherRecAdapter);

        initData();

        iv_back.setOnClickListener(this);
        rl_new_teacher.setOnClickListener(this);
    }

    // 请求学生的老师列表
    private void initData() {

        final String userId = PreferenceUtil.getString(this, "user_id");

        OkHttpUtils.post()
                .url(Constant.URL.GET_TEACHER_LIST)
                .addParams("s_id", userId)
                .build()
                .execute(new ResultStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("TeaList fail reason:>", e.toString());
                        Toast.makeText(TeacherManagementActivity.this, "获取老师列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // tchInfo is read as a string and then parsed as an array. A missing
                            // key or a non-array value throws, and the catch below shows a toast.
                            String teachersJson = jsonObject.getString("tchInfo");
                            JSONArray teachers = new JSONArray(teachersJson);
                            int size = teachers.length();
                            // Clearing before each refill keeps repeated loads, such as a reload
                            // after a negative-index event, from duplicating rows.
                            mTeacherList.clear();
                            if (size == 0) {
                                // The adapter is told about the now-empty list before the
                                // empty-state message is shown.
                                mTeacherRecAdapter.notifyDataSetChanged();
                                showMissingView();
                            } else {
                                for (int i = 0; i < size; i++) {
                                    TeacherListItem temp = new TeacherListItem();
                                    final JSONObject currentTeacher = teachers.getJSONObject(i);
                                    temp.setId(currentTeacher.getString("t_id"));
                                    temp.setName(teachers.getJSONObject(i).getString("t_name"));
                                    temp.setHead_url(currentTeacher.getString("head_logo"));
                                    temp.setSignature(currentTeacher.getString("sign"));
                                    mTeacherList.add(temp);
                                }
                                // The empty-state text is hidden before the adapter refresh, so it
                                // disappears even if an earlier load had shown it.
                                dimissMissingView();
                                mTeacherRecAdapter.notifyDataSetChanged();
                                LogUtils.i("TeacherManagement", "size is " + size);
                                LogUtils.i("TeacherManagement", "userId is :" + userId);
                                LogUtils.i("TeacherManagement", response.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TeacherManagementActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showMissingView() {
        tv_no_teacher.setText("暂无老师\n你可以在\"新的老师\"界面搜索添加老师!");
        tv_no_teacher.setVisibility(View.VISIBLE);
    }

    private void dimissMissingView(){
        tv_no_teacher.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.rl_new_teacher:
                intent = new Intent(this, NewTeacherActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus用来删除老师同步刷新
     * @param event
     */
    public void onEventMainThread(TeacherManagementEvent event) {
        LogUtils.d(TAG, "event.getIndex():" + event.getType());
        if (event.getType() == 1) {
            // The message holds the row index as text. For example, "2" removes the third row,
            // while "-1", sent when the info screen had no index, reloads everything from the
            // server.
            int deleteIndex = Integer.parseInt(event.getMsg());
            if (deleteIndex < 0) {
                initData();
            } else {
                mTeacherList.remove(deleteIndex);
                mTeacherRecAdapter.notifyDataSetChanged();
                // Removing the last remaining teacher brings back the empty-state message.
                if (mTeacherList.isEmpty()) {
                    showMissingView();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so no events are delivered to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
