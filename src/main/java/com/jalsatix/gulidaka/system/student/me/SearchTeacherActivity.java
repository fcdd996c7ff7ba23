/*
 * Searches for a teacher by the text the student enters and shows the single match in a
 * RecyclerView. A keyboard search or Enter action trims the key, rejects it if empty, clears the
 * field and sends the key with the stored user id in a POST. The reply either fills teacherList,
 * which the adapter shares, with one item, or clears it and shows a not-found message. The back
 * icon closes the Activity.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTeacherActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SearchTeacherActivity";
    private ImageView iv_back;
    private EditText et_search_teacher;
    private TextView tv_teacher_not_found;
    private RecyclerView rv_search_teacher;
    private SearchTeacherRecAdapter mSearchTeacherRecAdapter;
    /**
     * Passed to the adapter by reference and only ever cleared and refilled in place; assigning a
     * new list here would detach it from what the adapter shows.
     */
    private ArrayList<TeacherListItem> teacherList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_search_teacher);
        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search_teacher = (EditText) findViewById(R.id.et_search_teacher);
        // Makes the soft keyboard offer a search action, which is the actionId the editor listener
        // checks for.
        et_search_teacher.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        tv_teacher_not_found = (TextView) findViewById(R.id.tv_teacher_not_found);
        rv_search_teacher = (RecyclerView) findViewById(R.id.rv_search_teacher);
        rv_search_teacher.setLayoutManager(new LinearLayoutManager(this));
        mSearchTeacherRecAdapter = new SearchTeacherRecAdapter(this, teacherList);
        rv_search_teacher.setAdapter(mSearchTeacherRecAdapter);
        initData();

        iv_back.setOnClickListener(this);
        setEditListener();
    }


    private void initData() {
        // The list is still empty here, since it was created along with the Activity.
        teacherList.clear();
    }

    private void setEditListener() {
        et_search_teacher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
                    String searchKey = et_search_teacher.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        Toast.makeText(SearchTeacherActivity.this, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
                        // Returning true marks the action as handled, so the blank input stays in
                        // the field and no request is made.
                        return true;
                    }
                    // The field is cleared and the keyboard hidden before the request, so from
                    // here on the typed key lives only in searchKey.
                    et_search_teacher.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                    searchTeacher(searchKey);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void clearData() {
        teacherList.clear();
        // Needed because the adapter holds the same list; without the notify it would keep drawing
        // the removed row.
        mSearchTeacherRecAdapter.notifyDataSetChanged();
    }

    private void showMissingView() {
        clearData();
        tv_teacher_not_found.setText("该老师不存在！");
        tv_teacher_not_found.setVisibility(View.VISIBLE);
    }

    private void dimissMissingView() {
        tv_teacher_not_found.setVisibility(View.GONE);
    }

    private void searchTeacher(String searchKey) {
        String studentId = PreferenceUtil.getString(this, "user_id");
        OkHttpUtils
                .post()
                .url(Constant.URL.SEARCH_TEACHER)
                .addParams("s_id", studentId)
                .addParams("phone", searchKey)
                .build()
                .execute(new ResultStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "failed to search with key for: " , e);
                        // On a network failure the previous result is cleared too, but the
                        // not-found text keeps whatever visibility it had.
                        clearData();
                        Toast.makeText(SearchTeacherActivity.this, "搜索老师失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {

                            JSONObject resultObj = new JSONObject(response);
                            LogUtils.d(TAG, response);
                            String msg = resultObj.getString("msg");

                            // msg "0" and msg "2" (logged as already added) both parse the same
                            // info fields and replace the list with that one item; the only
                            // difference is type 0 versus type 1.
                            if ("0".equals(msg)) {
                                // getJSONObject and getString throw JSONException when info or any
                                // of these keys is missing, which skips the list update entirely.
                                JSONObject currentTeacher = resultObj.getJSONObject("info");
                                TeacherListItem temp = new TeacherListItem();
                                temp.setType(0);
                                temp.setId(currentTeacher.getString("id"));
                                temp.setName(currentTeacher.getString("name"));
                                temp.setHead_url(currentTeacher.getString("head_logo"));
                                temp.setGender(currentTeacher.getString("gender"));
                                temp.setSignature(currentTeacher.getString("sign"));
                                teacherList.clear();
                                teacherList.add(temp);
                                dimissMissingView();
                                mSearchTeacherRecAdapter.notifyDataSetChanged();

                            } else if ("1".equals(msg)) {
                                LogUtils.d(TAG, "对不起该用户不存在!");
                                // msg "1" (user not found) empties the list and shows the
                                // not-found text.
                                showMissingView();
                            } else if ("2".equals(msg)) {
                                LogUtils.d(TAG, "您已添加该老师!");
                                JSONObject currentTeacher = resultObj.getJSONObject("info");
                                TeacherListItem temp = new TeacherListItem();
                                temp.setType(1);
                                temp.setId(currentTeacher.getString("id"));
                                temp.setName(currentTeacher.getString("name"));
                                temp.setHead_url(currentTeacher.getString("head_logo"));
                                temp.setGender(currentTeacher.getString("gender"));
                                temp.setSignature(currentTeacher.getString("sign"));
                                teacherList.clear();
                                teacherList.add(temp);
                                dimissMissingView();
                                mSearchTeacherRecAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException je) {
                            // As with an unknown msg value, a parse failure leaves the list and
                            // the not-found text as they were.
                            je.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // iv_back is the only view registered with this listener, so this is the only case.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
