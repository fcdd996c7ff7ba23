/*
 * Lists student applications for the current user and hands the rows to NewStudentRecAdapter.
 * onCreate wires an empty list into the adapter and starts the fetch; the async reply parses the
 * "applyInfo" array into ChildGroupItem objects, appends them to that same list and notifies the
 * adapter. Leaving by the back icon or by the hardware back key posts StudentManagmentEvent(2)
 * before finishing, so both exits notify subscribers the same way.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewStudentActivity extends BaseActivity {

    private static final String TAG = "NewStudentActivity";

    private RecyclerView new_student_rv;
    private ImageView iv_back;
    /**
     * Shared with the adapter by reference: rows appended here show up once notifyDataSetChanged
     * runs, and rows the adapter removes disappear from here too.
     */
    private ArrayList<ChildGroupItem> newStudentList = new ArrayList<ChildGroupItem>();
    private NewStudentRecAdapter mNewStudentRecAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_student);
        new_student_rv = (RecyclerView)findViewById(R.id.rv_new_student);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        // The request starts before the adapter exists, yet its callback uses
        // mNewStudentRecAdapter, so this order depends on the reply arriving after the assignment
        // a few lines below.
        initRec();

        new_student_rv.setLayoutManager(new LinearLayoutManager(this));
        mNewStudentRecAdapter = new NewStudentRecAdapter(this, newStudentList);
        new_student_rv.setAdapter(mNewStudentRecAdapter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new StudentManagmentEvent(2));
                NewStudentActivity.this.finish();
            }
        });
    }

    public void initRec(){
        OkHttpUtils.post()
                .url(Constant.URL.CHECK_NEW_STUDENT)
                .addParams("t_id", PreferenceUtil.getString(this, "user_id"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure is only logged; the list stays empty and the user sees no
                        // message.
                        LogUtils.i(TAG, e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            LogUtils.i(TAG, response);
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray throws if "applyInfo" is missing or not an array, and
                            // the catch then leaves the list unchanged.
                            JSONArray jsonArray = jsonObject.getJSONArray("applyInfo");
                            // Each element needs all five string keys; a missing one throws
                            // mid-loop, so the items added before it stay in the list but
                            // notifyDataSetChanged is skipped.
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject currentStudent = (JSONObject)jsonArray.get(i);
                                ChildGroupItem childGroupItem = new ChildGroupItem();
                                childGroupItem.setStudent_id(currentStudent.getString("id"));
                                // head_logo is stored as a relative path; the adapter prefixes
                                // BASE_URL when it loads the image.
                                childGroupItem.setStudent_head_url(currentStudent.getString("head_logo"));
                                childGroupItem.setName(currentStudent.getString("name"));
                                childGroupItem.setSignature(currentStudent.getString("info"));
                                // status stays a raw string; the adapter checks for "0", "1" and
                                // "2" to choose what each row shows.
                                childGroupItem.setStatus(currentStudent.getString("status"));
                                // Appends to whatever is already there, so running initRec a
                                // second time would list every application twice.
                                newStudentList.add(childGroupItem);
                            }
                            mNewStudentRecAdapter.notifyDataSetChanged();
                        }catch (JSONException je){
                            je.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 功能：重写 keyDown 事件，实现返回退出此页面
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled, returning true so the default back
        // handling does not also run; every other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            EventBus.getDefault().post(new StudentManagmentEvent(2));
            finish();
            return true;
        }
        return false;
    }
}
