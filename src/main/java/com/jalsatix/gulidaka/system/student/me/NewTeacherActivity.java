/*
 * Lists the teacher applications of the signed-in student in a RecyclerView and opens the teacher
 * search. On creation it wires the adapter to a list owned by the activity, then loads the list
 * from the server by the stored user_id. Each NewTeacherEvent received while the activity lives
 * reloads the list. The same list object is refilled in place so the adapter always sees the
 * current data.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.NewTeacherEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTeacherActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NewTeacherActivity";
    private RecyclerView rv_new_teacher;
    private ImageView iv_back;
    private RelativeLayout rl_search_teacher;
    /**
     * The adapter is given this same list instance, so it must be cleared and refilled rather than
     * replaced, or the adapter would keep showing the old one.
     */
    private ArrayList<NewTeacherListItem> newTeacherList = new ArrayList<>();
    private NewTeacherRecAdapter mNewTeacherRecAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_new_teacher);
        // Registered here and unregistered in onDestroy, so refresh events reach the activity for
        // its whole lifetime.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_search_teacher = (RelativeLayout) findViewById(R.id.rl_search);
        rv_new_teacher = (RecyclerView) findViewById(R.id.rv_new_teacher);
        rv_new_teacher.setLayoutManager(new LinearLayoutManager(this));
        mNewTeacherRecAdapter = new NewTeacherRecAdapter(this,newTeacherList);
        rv_new_teacher.setAdapter(mNewTeacherRecAdapter);
        initData();
        rl_search_teacher.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * Called once from init and again on every NewTeacherEvent. Each call replaces the whole list
     * with the server's current answer.
     */
    public void initData(){
        final String studentId = PreferenceUtil.getString(this, "user_id");
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_APPLIED_TEACHER_LIST)
                .addParams("s_id", studentId)
                .build()
                .execute(new ResultStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG,"get teacher list failed for: "+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // applyInfo is read as a string and then parsed again, so the reply
                            // may hold either a JSON array or a string that contains one.
                            String data = jsonObject.getString("applyInfo");
                            JSONArray teachers = new JSONArray(data);
                            int size = teachers.length();
                            // The list is cleared only after the array has parsed. A reply without
                            // applyInfo, or one that cannot be parsed, keeps the old rows.
                            newTeacherList.clear();
                            for (int i=0;i<size;i++){
                               NewTeacherListItem temp = new NewTeacherListItem();
                                JSONObject currentTeacher = teachers.getJSONObject(i);
                                temp.setId(currentTeacher.getString("id"));
                                temp.setName(currentTeacher.getString("name"));
                                temp.setHead_url(currentTeacher.getString("head_logo"));
                                temp.setInfo(currentTeacher.getString("info"));
                                // A field missing from any item throws here. Items added before it
                                // stay in the list, notifyDataSetChanged below is skipped, and the
                                // toast is shown.
                                temp.setStatus(currentTeacher.getInt("status"));
                                newTeacherList.add(temp);
                            }
                            // One full refresh after the loop. The loop itself changes the list
                            // without notifying the adapter.
                            mNewTeacherRecAdapter.notifyDataSetChanged();
                            LogUtils.i(TAG, "size is "+size);
                            LogUtils.i(TAG, "userId is :" + studentId);
                            LogUtils.i(TAG, response.toString());
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Toast.makeText(NewTeacherActivity.this,"获取申请列表失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The event's contents are not read; its arrival alone triggers a full reload.
     */
    public void onEventMainThread(NewTeacherEvent baseEvent){
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_search:
                Intent intent = new Intent(this,SearchTeacherActivity.class);
                startActivity(intent);
                break;
                default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
