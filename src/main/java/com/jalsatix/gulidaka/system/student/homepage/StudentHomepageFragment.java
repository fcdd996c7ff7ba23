/*
 * Shows the logged-in student's task list in a pull-to-refresh RecyclerView and lets the student
 * filter it by teacher through a server search request. mStudentTasks is the list the adapter
 * displays. initData fills it from the task-list request and copies it into tempStorageTasks;
 * searchTask refills it with search results without touching that copy; reloadData puts the copy
 * back. Clearing the search box or submitting an empty search therefore restores the last full
 * list without a request. Changes to the displayed list are followed by notifyDataSetChanged, an
 * empty result shows a message text view, and touches on the page background hide the soft
 * keyboard.
 */
package com.jalsatix.gulidaka.system.student.homepage;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.holenzhou.pullrecyclerview.PullRecyclerView;
import com.holenzhou.pullrecyclerview.layoutmanager.XLinearLayoutManager;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.student.me.TaskItem;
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
 * 学生端首页Fragment
 */

public class StudentHomepageFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{

    private static final String TAG = "StudentHomePageFragment";
    /**
     * Set by newInstance and again from getActivity in onCreateView; used for requests, toasts,
     * preferences and the keyboard service.
     */
    private Context mContext;

    private PullRecyclerView task_rv;
    private HomeTaskPullAdapter mHomeTaskPullAdapter;
    /**
     * Backing list of the adapter. It is cleared and refilled in place and never reassigned, so
     * the adapter keeps seeing the same list object.
     */
    private ArrayList<TaskItem> mStudentTasks = new ArrayList<>();
    /**
     * Copy of the last full task list, which reloadData restores after a search.
     */
    private ArrayList<TaskItem> tempStorageTasks = new ArrayList<>();

    private EditText et_search_teacher;
    private ImageView iv_search;

    private TextView tv_no_task;

    public StudentHomepageFragment() {
        // Required empty public constructor
    }

    /**
     * The empty Bundle gives the fragment its arguments. The context stored here is overwritten in
     * onCreateView.
     */
    public static StudentHomepageFragment newInstance(Context context) {
        Bundle args = new Bundle();
        StudentHomepageFragment fragment = new StudentHomepageFragment();
        fragment.setArguments(args);
        fragment.mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment that the system restores has no context from newInstance.
        mContext = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_home_page, container, false);

        task_rv = (PullRecyclerView) view.findViewById(R.id.rv_task);
        task_rv.setLayoutManager(new XLinearLayoutManager(mContext));

        tv_no_task = (TextView) view.findViewById(R.id.tv_no_task);

        et_search_teacher = (EditText) view.findViewById(R.id.et_search_teacher);
        setEditListener();
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        // Touches that reach the root view go to onTouch, which hides the keyboard.
        view.setOnTouchListener(this);

        // Hands the adapter the same list object that initData, searchTask and reloadData change,
        // so notifyDataSetChanged is enough to redraw.
        mHomeTaskPullAdapter = new HomeTaskPullAdapter(mContext, R.layout.student_task_item, mStudentTasks);
        task_rv.setAdapter(mHomeTaskPullAdapter);

        //设置下拉进度条颜色
        task_rv.setColorSchemeResources(R.color.colorLogin);
        //开启下拉刷新
        task_rv.enablePullRefresh(true);
        //开启加载完成提示
        task_rv.enableLoadDoneTip(true, R.string.load_done_tip);
        //开启上拉加载更多的请求
        task_rv.enableLoadMore(true);
        //设置接口的监听，来监听下拉或上拉后处理的操作
        task_rv.setOnRecyclerRefreshListener(new PullRecyclerView.OnRecyclerRefreshListener() {
            @Override
            public void onPullRefresh() {
                //下拉时重新请求数据，并停止刷新
                initData();
                // initData only starts an asynchronous request, so the spinner stops at once and
                // the list changes later, when the response arrives.
                task_rv.stopRefresh();
            }

            // There is no paging: load-more is ended immediately without a request.
            @Override
            public void onLoadMore() {
                //上拉时直接停止加载
                task_rv.stopLoadMore();
            }
        });

        task_rv.refreshNoPull();

        return view;
    }

    private void initData(){
        // The id saved under user_id in preferences is sent as s_id. The result comes back only
        // through the callback below.
        String student_id = PreferenceUtil.getString(mContext,"user_id"); //获取学生id
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_STUDENT_TASK_LIST)
                .addParams("s_id",student_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a log line is written. The list, the cache and the
                        // empty-state view keep their previous state.
                        LogUtils.e("StudentHomepage","failed to get data:"+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            //处理json
                            LogUtils.d(TAG,response);
                            // Expects an object with a taskInf array. A missing key or malformed
                            // text throws JSONException, which jumps to the catch below before the
                            // cache is updated.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("taskInf");
                            int size = jsonArray.length(); //任务数量
                            // Cleared before the size check so that an empty result also empties
                            // the visible list.
                            mStudentTasks.clear();
                            if (size == 0){
                                // Type 0 shows the no-task message; showMissingView clears the
                                // list again and redraws.
                                showMissingView(0);
                            }else {
                                JSONObject temp;
                                TaskItem current_task;
                                for (int i = 0; i < size; i++) {
                                    temp = jsonArray.getJSONObject(i);
                                    current_task = new TaskItem();
                                    // Each field is read with getString, so an element missing one
                                    // of these keys throws and stops the loop. Items added before
                                    // it stay in the list without a redraw.
                                    current_task.setTeacher_id(temp.getString("t_id"));
                                    current_task.setTeacher_name(temp.getString("t_name"));
                                    current_task.setTask_logo_url(temp.getString("task_logo"));
                                    current_task.setTask_id(temp.getString("task_id"));
                                    current_task.setTask_title(temp.getString("task_name"));
                                    current_task.setTask_content(temp.getString("info"));
                                    current_task.setComplexity(temp.getString("level"));
                                    current_task.setFinish(temp.getString("practice_time"));
                                    current_task.setStatus(temp.getString("status"));

                                    mStudentTasks.add(current_task);
                                }

                                // Hides any earlier empty-state message before the new rows are
                                // drawn.
                                dimissMissingView();
                                //刷新UI
                                mHomeTaskPullAdapter.notifyDataSetChanged();
                            }
                            //存储临时数据
                            tempStorageTasks.clear();
                            // Runs for both empty and non-empty results, so after an empty
                            // response the cache is empty too and reloadData shows nothing.
                            tempStorageTasks.addAll(mStudentTasks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Makes the keyboard show a search key, treats that key or Enter as a submit, and restores the
     * full list whenever the box becomes empty.
     */
    private void setEditListener() {
        //设置输入框监听动作
        et_search_teacher.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //监听键盘搜索键
        et_search_teacher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Either the IME search action or an Enter key event counts as a submit. keyEvent
                // is null when an IME action fires, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //单击 Enter 触发的动作
                    String searchInput = et_search_teacher.getText().toString().trim();
                    // The input is trimmed first, so spaces alone count as empty: the toast shows
                    // and the cached full list comes back instead of a search.
                    if (TextUtils.isEmpty(searchInput)) {
                        Toast.makeText(mContext, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
                        reloadData();//重新加载数据
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                    } else {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                        searchTask(searchInput);
                    }
                    // Returning true consumes the action; other actions return false and get the
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        /*
        * 添加文本改变监听事件，用于监听输入框内容是否为空
        * 如果为空则刷新界面
        * */
        et_search_teacher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit. Only a completely empty box restores the cached list, so
                // text made only of spaces leaves the last search results shown.
                if (charSequence.length() == 0){
                    reloadData();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void  searchTask(String teacher_name) {
        // Both callers pass trimmed, non-empty text. The list is cleared here, but the adapter is
        // told only when a response arrives. The cache is left untouched so reloadData can still
        // restore the full list.
        if (teacher_name != null) {
            mStudentTasks.clear();

            String student_id = PreferenceUtil.getString(mContext,"user_id"); //获取学生id
            OkHttpUtils
                    .post()
                    .url(Constant.URL.SEARCH_STUDENT_TODAY_TASK_LIST)
                    .addParams("s_id",student_id)
                    .addParams("key",teacher_name)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e(TAG, "failed to get data:" + e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                //处理json
                                LogUtils.d(TAG,response);
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("taskInf");
                                int size = jsonArray.length(); //任务数量
                                if (size == 0){
                                    // Type 1 shows the no-match message in place of the list.
                                    showMissingView(1);
                                }else {
                                    JSONObject temp;
                                    TaskItem current_task;
                                    for (int i = 0; i < size; i++) {
                                        temp = jsonArray.getJSONObject(i);
                                        current_task = new TaskItem();
                                        current_task.setTeacher_id(temp.getString("t_id"));
                                        current_task.setTeacher_name(temp.getString("t_name"));
                                        current_task.setTask_logo_url(temp.getString("task_logo"));
                                        current_task.setTask_id(temp.getString("task_id"));
                                        current_task.setTask_title(temp.getString("task_name"));
                                        current_task.setTask_content(temp.getString("info"));
                                        current_task.setComplexity(temp.getString("level"));
                                        current_task.setFinish(temp.getString("practice_time"));
                                        current_task.setStatus(temp.getString("status"));

                                        mStudentTasks.add(current_task);
                                    }
                                    dimissMissingView();
                                    //刷新UI
                                    mHomeTaskPullAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as the keyboard search action, started by tapping the search icon.
     */
    private void doClickSearch(){
        //处理搜索点击事件
        LogUtils.d(TAG, "click search");
        String searchInput = et_search_teacher.getText().toString().trim();
        if (TextUtils.isEmpty(searchInput)) {
            Toast.makeText(mContext, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
            reloadData();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
        } else {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
            searchTask(searchInput);
        }
    }

    /**
     * 显示空缺视图
     *type 0:暂无任务  1：没有搜索到相关任务
     */
    private void showMissingView(int type){
        // Clears and redraws before showing the message, so no old rows stay under it. A type
        // other than 0 or 1 only empties the list.
        mStudentTasks.clear();
        mHomeTaskPullAdapter.notifyDataSetChanged();
        if (type == 0) {
            tv_no_task.setVisibility(View.VISIBLE);
            tv_no_task.setText("暂无任务\n你没有要完成的任务!");
        }else if (type == 1){
            tv_no_task.setVisibility(View.VISIBLE);
            tv_no_task.setText("没有搜索到相关任务哦!");
        }

    }

    private void dimissMissingView(){
        tv_no_task.setVisibility(View.GONE);
    }

    /**
     * Hides the empty-state message and shows the cached full list again without a network
     * request. Before the first successful load, the cache is empty.
     */
    private void reloadData(){
        dimissMissingView();
        mStudentTasks.clear();
        mStudentTasks.addAll(tempStorageTasks);
        mHomeTaskPullAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the search icon registers this listener, so any other id is ignored.
        switch (view.getId()) {
            case R.id.iv_search:
                doClickSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Uses getActivity rather than mContext. Returning true marks the touch as handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
        return true;
    }
}
