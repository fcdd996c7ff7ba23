/*
 * Shows the logged-in student's task list from the server and lets the student search it. initData
 * posts the student id and appends each entry of the "taskInf" array as a TaskItem to
 * mTaskItemList. That list object is the one handed to TaskRecAdapter, so every change is made in
 * place and followed by notifyDataSetChanged. After the first load, tempStorageTasks keeps a copy
 * of the full list: a search replaces the visible contents, and reloadData copies the saved list
 * back when the query is emptied. A search starts from the keyboard's search action, the Enter key
 * or the search icon, and isSearching allows only one search request at a time. dispatchTouchEvent
 * hides the soft keyboard when the user taps outside the focused input box.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TaskCenterActivity";

    private ImageView iv_back;
    private ImageView iv_search;
    private TextView tv_task_not_found;
    private EditText et_search_task;

    /**
     * Rows shown on screen. This exact object is passed to the adapter, so it must only be changed
     * in place (clear/add/addAll); assigning a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList<TaskItem> mTaskItemList = new ArrayList<>();
    /**
     * Copy of the unfiltered task list, filled only by initData when the server returns at least
     * one task. Searches never touch it, so reloadData can restore the full list after any number
     * of searches.
     */
    private ArrayList<TaskItem> tempStorageTasks = new ArrayList<>();
    private RecyclerView rv_task;
    private TaskRecAdapter mTaskRecAdapter;
    /**
     * True while a search request is in flight. The error callback and every parse outcome reset
     * it to false.
     */
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_task_center);
        init();
    }

    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        tv_task_not_found = (TextView) findViewById(R.id.tv_task_not_found);
        et_search_task = (EditText) findViewById(R.id.et_search_task);
        // Gives the keyboard a search action key; onEditorAction below checks for
        // IME_ACTION_SEARCH.
        et_search_task.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        rv_task = (RecyclerView) findViewById(R.id.rv_task);
        rv_task.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps mTaskItemList itself, not a copy of it.
        mTaskRecAdapter = new TaskRecAdapter(this, mTaskItemList);
        rv_task.setAdapter(mTaskRecAdapter);

        initData();

        //设置监听
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        setEditListener();
    }

    private void initData() {
        String studentId = PreferenceUtil.getString(this, "user_id");

        OkHttpUtils
                .post()
                .url(Constant.URL.GET_STUDENT_TASK_CENTER)
                .addParams("s_id", studentId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "failed to get data:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // If "taskInf" is missing, a JSONException is thrown and caught below,
                            // and the screen stays unchanged.
                            JSONArray taskList = new JSONObject(response).getJSONArray("taskInf");
                            int size = taskList.length();

                            // An empty array clears the list and shows the "no tasks" message, and
                            // tempStorageTasks stays as it was.
                            if (size == 0) {
                                showMissingView(0);
                            } else {
                                for (int i = 0; i < size; i++) {
                                    TaskItem temp = new TaskItem();
                                    // A missing key in any entry throws JSONException. Entries
                                    // already added stay in the list, but the copy to
                                    // tempStorageTasks and the refresh below are skipped.
                                    JSONObject currentTask = taskList.getJSONObject(i);
                                    temp.setTask_id(currentTask.getString("task_id"));
                                    temp.setTask_logo_url(currentTask.getString("task_logo"));
                                    temp.setTask_title(currentTask.getString("task_name"));
                                    temp.setTask_content(currentTask.getString("info"));
                                    temp.setTeacher_name(currentTask.getString("t_name"));
                                    temp.setComplexity(currentTask.getString("level"));
                                    temp.setStatus(currentTask.getString("status"));

                                    mTaskItemList.add(temp);
                                }

                                // The list is copied only after the loop, so reloadData restores
                                // exactly this server result.
                                tempStorageTasks.clear();
                                tempStorageTasks.addAll(mTaskItemList);

                                dimissMissingView();
                                mTaskRecAdapter.notifyDataSetChanged();

                                LogUtils.d(TAG, "size: " + size);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setEditListener() {
        et_search_task.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts either the IME search action or a hardware Enter key. keyEvent is null
                // for soft-keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchKey = et_search_task.getText().toString().trim();

                    // Input that is empty or only spaces is rejected. The full list is restored
                    // instead of sending a request.
                    if (TextUtils.isEmpty(searchKey)) {
                        Toast.makeText(TaskCenterActivity.this, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();

                        reloadData();

                    }else{
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);

                        searchTask(searchKey);
                    }
                    // Returning true consumes the action, so the editor does not also run its
                    // default handling.
                    return true;
                }
                return false;

            }
        });

        et_search_task.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // When the text is cleared, for example by deleting the last character, the full
                // list comes back and the keyboard is hidden, with no need to press search.
                if (charSequence.length() == 0) {
                    reloadData();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Runs the search on the server. A non-empty result replaces the visible rows, and
     * tempStorageTasks is left unchanged so a cleared query can restore everything. A null key
     * does nothing.
     */
    private void searchTask(String searchKey) {
        if (searchKey != null) {
            // Drops calls made while a request is still pending. For example, pressing search
            // twice quickly sends only one request.
            if (isSearching == false) {
                isSearching = true;
            } else {
                return;
            }
            String studentId = PreferenceUtil.getString(this, "user_id");
            OkHttpUtils
                    .post()
                    .url(Constant.URL.SEARCH_STUDENT_TASK_CENTER)
                    .addParams("s_id", studentId)
                    .addParams("key", searchKey)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e(TAG, "failed to search with key for: ", e);
                            isSearching = false;
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                JSONArray taskList = new JSONObject(response).getJSONArray("taskInf");
                                int size = taskList.length();

                                // No matches clears the visible rows and shows the "nothing found"
                                // message. The saved full list is kept, so clearing the box brings
                                // it back.
                                if (size == 0) {
                                    showMissingView(1);
                                    isSearching = false;
                                } else {
                                    // The results replace the current rows instead of being
                                    // appended to them.
                                    mTaskItemList.clear();
                                    for (int i = 0; i < size; i++) {
                                        TaskItem temp = new TaskItem();
                                        JSONObject currentTask = taskList.getJSONObject(i);
                                        temp.setTask_id(currentTask.getString("task_id"));
                                        temp.setTask_logo_url(currentTask.getString("task_logo"));
                                        temp.setTask_title(currentTask.getString("task_name"));
                                        temp.setTask_content(currentTask.getString("info"));
                                        temp.setTeacher_name(currentTask.getString("t_name"));
                                        temp.setComplexity(currentTask.getString("level"));
                                        temp.setStatus(currentTask.getString("status"));

                                        mTaskItemList.add(temp);
                                    }

                                    dimissMissingView();
                                    mTaskRecAdapter.notifyDataSetChanged();

                                    LogUtils.d(TAG, "size: " + size);
                                    isSearching = false;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                isSearching = false;
                            }

                        }
                    });
        }
    }

    /**
     * Handles the search icon the same way as the keyboard action, but it also hides the keyboard
     * when the input is empty.
     */
    private void doClickSearch() {
        LogUtils.d(TAG, "click search");
        String searchKey = et_search_task.getText().toString().trim();

        if (TextUtils.isEmpty(searchKey)) {
            Toast.makeText(TaskCenterActivity.this, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();

            reloadData();
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
        }else{
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
            searchTask(searchKey);
        }
    }

    /**
     * Type 0 means the student has no tasks, and type 1 means a search found nothing. Both types
     * clear the visible rows first, and any other value only clears them.
     */
    private void showMissingView(int type) {
        mTaskItemList.clear();
        mTaskRecAdapter.notifyDataSetChanged();

        if (type == 0) {
            tv_task_not_found.setText("暂无任务\n你没有要完成的任务!");
            tv_task_not_found.setVisibility(View.VISIBLE);

        } else if (type == 1) {
            tv_task_not_found.setText("没有搜索到相关任务哦!");
            tv_task_not_found.setVisibility(View.VISIBLE);
        }
    }

    private void dimissMissingView() {
        tv_task_not_found.setVisibility(View.GONE);
    }

    /**
     * Puts the saved full list back into the shared list in place and hides the empty-state
     * message.
     */
    private void reloadData() {
        dimissMissingView();
        mTaskItemList.clear();
        mTaskItemList.addAll(tempStorageTasks);
        mTaskRecAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                doClickSearch();
                break;
        }
    }

    /**
     * On ACTION_DOWN, hides the keyboard if the touch falls outside the focused input box, then
     * lets the activity dispatch the event normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {        //把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, ev)) { //判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   //获取输入法管理器
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Any other action goes straight to the window, with onTouchEvent as the fallback when the
        // window does not consume it.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen rectangle. Example: a box at left 40, top 200, sized 600x100, spans x 40–640 and y
     * 200–300, so a touch at (50, 350) returns true. The comparisons are strict, so a touch
     * exactly on an edge also counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);        //这是获取到焦点的位置坐标
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // With no focused view, or a focused view that is not an EditText, the keyboard is left
        // alone.
        return false;
    }
}
