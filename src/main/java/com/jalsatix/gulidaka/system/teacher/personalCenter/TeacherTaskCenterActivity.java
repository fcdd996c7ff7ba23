/*
 * Shows a teacher's task list and lets the teacher search it. On creation it binds the views and
 * posts the teacher id from preferences to the task-center endpoint. It fills mTaskItemList from
 * the "taskInf" array of the response and keeps a copy in tempStorageTasks. The search icon or the
 * keyboard's search/Enter action posts the id and key to the search endpoint and replaces the
 * shown list with the matches. Clearing the field or submitting an empty key restores the copy
 * through reloadData. A text view shows a message when a request returns no tasks, and a tap
 * outside the focused text field hides the soft keyboard.
 */
package com.jalsatix.gulidaka.system.teacher.personalCenter;

import android.content.Context;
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
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherTaskCenterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TeacherTaskCenterAct";

    /**
     * The list handed to the adapter. Code changes it in place and then calls
     * notifyDataSetChanged, so it must never be replaced by a new list object.
     */
    private ArrayList<TeacherTaskCenterItem> mTaskItemList = new ArrayList<>();
    /**
     * Copy of the full list from the last initData response. Searches never touch it, so
     * reloadData can bring back the unfiltered list after a search.
     */
    private ArrayList<TeacherTaskCenterItem> tempStorageTasks = new ArrayList<>();
    private TeacherTaskCenterRecAdapter mTaskRecAdapter;

    private ImageView iv_back;
    private ImageView iv_search;
    private EditText et_search_task;
    private TextView tv_task_not_found;
    private RecyclerView rv_task;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);

        init();
    }

    private void init() {
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        et_search_task = (EditText) findViewById(R.id.et_search_task);
        // Makes the soft keyboard show a search action, which the editor listener matches as
        // IME_ACTION_SEARCH.
        et_search_task.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        tv_task_not_found = (TextView) findViewById(R.id.tv_task_not_found);

        rv_task = (RecyclerView) findViewById(R.id.rv_task);
        rv_task.setLayoutManager(new LinearLayoutManager(this));

        // initData only starts the request. Its callback uses mTaskRecAdapter, so the adapter
        // assigned just below must exist by the time a response is handled.
        initData();

        mTaskRecAdapter = new TeacherTaskCenterRecAdapter(this, mTaskItemList);
        rv_task.setAdapter(mTaskRecAdapter);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        setEditListener();
    }

    private void initData() {
        // Cleared here rather than in the callback; the response only appends to the list.
        mTaskItemList.clear();

        // get teacher id from the preference utils
        String teacherId = PreferenceUtil.getString(TeacherTaskCenterActivity.this, "user_id");
        // If no "user_id" was stored, whatever getString returns is still sent as t_id.
        LogUtils.d(TAG, "teacher id:" +teacherId);
        avi.show();
        OkHttpUtils.post()
                .url(Constant.URL.GET_TEACHER_TASK_CENTER)
                .addParams("t_id", teacherId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "failed to get data:" +e.toString());
                        // On a network failure the list stays empty and no message view is shown;
                        // only the spinner is hidden.
                        avi.hide();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(TAG, "response:" +response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray taskList = obj.getJSONArray("taskInf");
                            int size = taskList.length();
                            // Resets the copy before a possible early return, so an empty response
                            // also leaves reloadData with nothing to restore.
                            tempStorageTasks.clear();
                            if (size == 0) {
                                // An empty array clears the list and shows the "no tasks" text for
                                // TYPE_TASK_CENTER.
                                showMissingView(TeacherTaskCenterItem.TYPE_TASK_CENTER);
                                avi.hide();
                            } else {
                                for (int i = 0; i < size; i++) {
                                    JSONObject currentTask = taskList.getJSONObject(i);
                                    TeacherTaskCenterItem temp = new TeacherTaskCenterItem();

                                    temp.setType(TeacherTaskCenterItem.TYPE_TASK_CENTER);
                                    // Task-center rows carry "-1" as student id, since they are
                                    // not tied to one student.
                                    temp.setStudent_id("-1");
                                    // store the task information
                                    temp.setTask_id(currentTask.getString("task_id"));
                                    temp.setTask_logo_url(currentTask.getString("task_logo"));
                                    temp.setTask_title(currentTask.getString("task_name"));
                                    temp.setTask_content(currentTask.getString("info"));
                                    temp.setLevel(currentTask.getString("level"));
                                    temp.setTotal_num(currentTask.getString("total_num"));
                                    temp.setStatus(currentTask.getString("status"));

                                    mTaskItemList.add(temp);
                                }
                                // add the items to the temporary storage list
                                tempStorageTasks.addAll(mTaskItemList);
                                // update the ui
                                mTaskRecAdapter.notifyDataSetChanged();
                                // dimiss the avi
                                avi.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The toast text reads "failed to get tasks". Rows added before the
                            // bad item stay in the list.
                            Toast.makeText(TeacherTaskCenterActivity.this, "获取任务失败", Toast.LENGTH_SHORT).show();
                            avi.hide();
                        }
                    }
                });
    }

    private void setEditListener() {
        et_search_task.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean flag = false;
                // IME actions pass a null KeyEvent, hence the null check. A hardware Enter key may
                // arrive with another actionId and is matched by key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // if the search key is availble
                    String searchKey = et_search_task.getText().toString().trim();
                    // An empty or all-whitespace key shows a "search input cannot be empty" toast
                    // and restores the full list instead of querying.
                    if (TextUtils.isEmpty(searchKey)) {
                        Toast.makeText(TeacherTaskCenterActivity.this, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
                        reloadData();
                    } else {
                        // hide the input method
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
                        // dispose the search
                        searchTask( searchKey);
                    }
                    // Returning true consumes the action; any other action returns false so the
                    // default editor handling still runs.
                    flag = true;
                }
                return flag;
            }
        });

        et_search_task.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires when the field becomes empty, for example after deleting the last
                // character. The full list comes back without pressing search, and the keyboard is
                // hidden.
                if (charSequence.length() == 0) {
                    reloadData();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The search result replaces what is shown but is not copied into tempStorageTasks, so
     * clearing the search restores the full list from initData.
     */
    private void searchTask(final String searchKey) {
        if (searchKey != null) {
            String teacherId = PreferenceUtil.getString(this, "user_id");
            OkHttpUtils.post()
                    .url(Constant.URL.SEARCH_TEACHER_TASK_CENTER)
                    .addParams("t_id", teacherId)
                    .addParams("key", searchKey)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure the shown list is left as it was.
                            LogUtils.e(TAG, "failed to get data:" +e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.d(TAG, "response:" +response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray taskList = obj.getJSONArray("taskInf");

                                int size = taskList.length();
                                // No matches clears the shown list and shows the "no related tasks
                                // found" text.
                                if (size == 0) {
                                    showMissingView(TO_DO_SEARCH_LIST_TYPE);
                                } else {
                                    // Cleared only when there are matches, so the old rows stay
                                    // until the new ones are ready.
                                    mTaskItemList.clear();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject currentTask = taskList.getJSONObject(i);
                                        // Unlike initData, type and student id are not set here,
                                        // so type keeps the item's default of 0.
                                        TeacherTaskCenterItem temp = new TeacherTaskCenterItem();
                                        // store the task information
                                        temp.setTask_id(currentTask.getString("task_id"));
                                        temp.setTask_logo_url(currentTask.getString("task_logo"));
                                        temp.setTask_title(currentTask.getString("task_name"));
                                        temp.setTask_content(currentTask.getString("info"));
                                        temp.setLevel(currentTask.getString("level"));
                                        temp.setTotal_num(currentTask.getString("total_num"));
                                        temp.setStatus(currentTask.getString("status"));

                                        mTaskItemList.add(temp);
                                    }
                                    // dimiss the missView
                                    dimissMissingView();
                                    // update the ui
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
     * Kept apart from TeacherTaskCenterItem.TYPE_TASK_CENTER (0) so showMissingView can tell an
     * empty search from an empty task list.
     */
    private final static int TO_DO_SEARCH_LIST_TYPE = 1;

    /**
     * Same rules as the keyboard search action, except that the keyboard is also hidden when the
     * key is empty.
     */
    private void doClickSearch() {
        LogUtils.d(TAG, "click search");
        String searchKey = et_search_task.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            Toast.makeText(this, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
            reloadData();
            // hide the input method
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
        } else {
            // hide input method
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_task.getWindowToken(), 0);
            //dispose the search
            searchTask(searchKey);
        }
    }

    /**
     * The list is always emptied first. Only the two known types set and show a message; any other
     * value just leaves an empty list.
     */
    private void showMissingView(int type) {
        mTaskItemList.clear();
        mTaskRecAdapter.notifyDataSetChanged();
        if (type == TeacherTaskCenterItem.TYPE_TASK_CENTER) {   // show no task
            // Text says there are no tasks yet and that the teacher can long-press a group to
            // publish a task to students.
            tv_task_not_found.setText("暂无任务\n您可以长按分组给学生发布任务");
            tv_task_not_found.setVisibility(View.VISIBLE);
        } else if (type == TO_DO_SEARCH_LIST_TYPE) {
            tv_task_not_found.setText("没有搜索到相关任务哦!");
            tv_task_not_found.setVisibility(View.VISIBLE);
        }
    }

    private void dimissMissingView() {
        tv_task_not_found.setVisibility(View.GONE);
    }

    /**
     * Swaps the shown rows back to the tempStorageTasks snapshot and hides any message. If the
     * first load was empty, the list stays empty but the message is hidden.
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
            default:
                break;
        }
    }

    /**
     * Only ACTION_DOWN is checked, so the keyboard hides at the start of a tap outside the text
     * field and the event still reaches the views through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // For other actions the event goes to the window first and falls back to onTouchEvent when
        // the window does not consume it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle. Example: a field at (20,100), 300 wide and 80 high, covers x 20 to 320 and y 100
     * to 180. A touch at (50,150) gives false, one at (50,400) gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //get the position of the input box
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons, so a touch exactly on an edge counts as outside and hides the
            // keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // the press is inside the input box
                return false;
            } else {
                return true;
            }
        }
        // the focused view is not an input box
        return false;
    }
}
