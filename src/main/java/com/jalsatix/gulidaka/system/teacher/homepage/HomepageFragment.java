/*
 * Shows the signed-in teacher's task list from the server, with pull-to-refresh and a keyword
 * search. initData fills mStudentTasks, the list the adapter renders, and copies it into
 * tempStorageTasks. searchTask replaces only mStudentTasks with the server's matches. reloadData
 * copies the saved full list back when the search box is emptied or an empty search is submitted,
 * so no request is needed. showMissingView and dimissMissingView switch the empty-state label
 * alongside those list changes, each request reads the teacher id from preferences under
 * "user_id", and an EventBus event lets other screens trigger a refresh.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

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
import com.jalsatix.gulidaka.system.event.RefreshTeacherHomePageEvent;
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

/**
 * @describe 提示:待更新时, 一定要注意  判断有没有全加入tempStorageTasks。
 * 查询当日任务 checkTchTodayTask.action
 */
public class HomepageFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "HomepageFragment";
    private Context mContext;
    private PullRecyclerView task_rv;
    private ImageView iv_search;
    private EditText et_search_teacher;
    private TextView tv_no_task;//任务缺失提示

    /**
     * Handed to the adapter at creation and only ever cleared and refilled in place, never
     * reassigned. Each change is followed by notifyDataSetChanged on that adapter.
     */
    private ArrayList<StudentTask> mStudentTasks = new ArrayList<>();
    /**
     * Holds the last full result from initData, and search results never touch it, so reloadData
     * restores from here. Example: initData loads 3 tasks, a search shows 1, and clearing the box
     * brings back all 3.
     */
    private ArrayList<StudentTask> tempStorageTasks = new ArrayList<>();//暂存全部任务数据

    private StudentTaskPullAdapter mStudentTaskPullAdapter;

    /**
     * The context stored here is later overwritten in onCreateView by the hosting activity.
     */
    public static HomepageFragment newInstance(Context context) {
        Bundle args = new Bundle();
        HomepageFragment fragment = new HomepageFragment();
        fragment.setArguments(args);
        fragment.mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that the system restores has no context from newInstance.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_teacher_home_page, container, false);
        //注册
        EventBus.getDefault().register(this);

        task_rv = (PullRecyclerView) view.findViewById(R.id.rv_task);
        task_rv.setLayoutManager(new XLinearLayoutManager(mContext));
        tv_no_task = (TextView) view.findViewById(R.id.tv_no_task);

        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        et_search_teacher = (EditText) view.findViewById(R.id.et_search_teacher);
        setEditListener();

        // The adapter is built over mStudentTasks itself. The request callbacks later change that
        // list and call notifyDataSetChanged, so the adapter must exist before any load starts.
        mStudentTaskPullAdapter = new StudentTaskPullAdapter(mContext, R.layout.homepage_task_item, mStudentTasks);
        task_rv.setAdapter(mStudentTaskPullAdapter);

        task_rv.setColorSchemeResources(R.color.colorLogin);//下拉刷新颜色
        task_rv.enablePullRefresh(true);//允许下拉刷新
        task_rv.enableLoadDoneTip(true, R.string.load_done_tip);//是否允许加载全部的提示  ,加载全部的提示边需要调用的关键的地方
        task_rv.enableLoadMore(true);//允许加载更多
        // Runs alongside the task list load; it only stores a group id in preferences and leaves
        // the list alone.
        setAllGroupId();
        //设置下拉监听
        task_rv.setOnRecyclerRefreshListener(new PullRecyclerView.OnRecyclerRefreshListener() {
            @Override
            public void onPullRefresh() {
                //重新加载数据
                initData();
            }   //end onPullRefresh

            // Every task comes back in one response from initData, so load-more ends at once with
            // nothing appended.
            @Override
            public void onLoadMore() {
                //没有更多数据
                task_rv.stopLoadMore();
            }   //end onLoadMore
        });

        // Placed after the adapter and refresh listener are set, so a load started here has both
        // in place.
        task_rv.autoRefresh();//自动刷新

        //事件分发
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * Posts the teacher id and reads the "grpInfo" array. Only the entry at index 0 is used: its
     * "g_id" is saved under "all_student_group_id" and the loop stops there. An empty array leaves
     * the stored value unchanged, and failures are only logged.
     */
    public void setAllGroupId() {
        OkHttpUtils.post().url(Constant.URL.CHECK_GROUP)
                .addParams("t_id", PreferenceUtil.getString(mContext, "user_id"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("getGroup", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonArray = jsonResponse.getJSONArray("grpInfo");

                    if (jsonArray.length() == 0) {

                    }
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject currentGroup = (JSONObject) jsonArray.get(i);
                        if (i == 0) {
                            PreferenceUtil.setString(mContext, "all_student_group_id", currentGroup.getString("g_id"));
                            break;
                        }

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Requests the teacher's whole task list and rebuilds both mStudentTasks and
        // tempStorageTasks from its "taskInf" array.
        String teacherId = PreferenceUtil.getString(mContext, "user_id");
        OkHttpUtils.post().url(Constant.URL.GET_TEACHER_TASK_LIST)
                .addParams("t_id", teacherId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("TeacherHomePage", "failed to get data" + e.toString());
                        task_rv.stopRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Ends the refresh indicator before parsing, so it stops even when the
                        // body is not valid JSON.
                        task_rv.stopRefresh();
                        try {
                            LogUtils.d(TAG, response);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray taskList = jsonObject.getJSONArray("taskInf");
                            int size = taskList.length();
                            //清空旧数据
                            mStudentTasks.clear();
                            tempStorageTasks.clear();
                            // With zero tasks, showMissingView(0) shows the no-task text and
                            // notifies the adapter, and tempStorageTasks stays empty.
                            if (size == 0) {
                                //显示显示“暂无任务”
                                showMissingView(0);
                            } else {
                                StudentTask temp;
                                JSONObject currentTask;
                                // Each entry needs task_logo, task_id, task_name, info and level,
                                // plus the integers total_num and finish_num. A missing key or a
                                // wrong type throws JSONException, which ends parsing at that
                                // entry.
                                for (int i = 0; i < size; i++) {
                                    currentTask = taskList.getJSONObject(i);
                                    //数据进行封装
                                    temp = new StudentTask();
                                    temp.setTask_logo_url(currentTask.getString("task_logo"));
                                    temp.setTask_id(currentTask.getString("task_id"));
                                    temp.setTask_title(currentTask.getString("task_name"));
                                    temp.setTask_content(currentTask.getString("info"));
                                    temp.setTotal_num(currentTask.getInt("total_num"));
                                    temp.setFinish_num(currentTask.getInt("finish_num"));
                                    temp.setTask_level(currentTask.getString("level"));
                                    mStudentTasks.add(temp);
                                }
                                //初始化将所有数据添加到tempStorageTasks中
                                tempStorageTasks.addAll(mStudentTasks);
                                dimissMissingView();
                                mStudentTaskPullAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 设置监听当点击软键盘搜索按钮时触发
     */
    private void setEditListener() {
        // Makes the keyboard show a search action, which the listener below treats like Enter.
        et_search_teacher.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search_teacher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Fires for the IME search action or an Enter key event; the null check is there
                // because an IME action can arrive with no key event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The text is trimmed, so a box holding only spaces counts as empty and
                    // restores the full list instead of searching.
                    String searchKey = et_search_teacher.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        Toast.makeText(mContext, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
                        reloadData();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                    } else {
                        //实施搜索
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                        searchTask(searchKey);
                    }
                    // Returning true consumes the action; any other action returns false and keeps
                    // the default behaviour.
                    return true;
                }
                return false;
            }
        });

        et_search_teacher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit that leaves the box empty, such as deleting the last character,
                // restores the full task list without a request.
                if (charSequence.length() == 0) {
                    reloadData();
                    //键盘消失
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 根据搜索关键字查询任务
     *
     * @param searchKey key
     */
    private void searchTask(String searchKey) {
        // The server filters by key. An empty result shows the no-match text, while a non-empty
        // one replaces only mStudentTasks; tempStorageTasks is left as it was for reloadData.
        if (searchKey != null) {
            String teacherId = PreferenceUtil.getString(mContext, "user_id");
            OkHttpUtils.post().url(Constant.URL.SEARCH_TEACHER_TODAY_TASK_LIST)
                    .addParams("t_id", teacherId)
                    .addParams("key", searchKey)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e("TeacherHomePage", "failed to get data" + e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                LogUtils.d(TAG, response);
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray taskList = jsonObject.getJSONArray("taskInf");
                                int size = taskList.length();
                                // showMissingView(1) clears mStudentTasks itself, so the previous
                                // rows disappear while the full snapshot is kept.
                                if (size == 0) {
                                    //显示“没有搜索到相关任务哦！”
                                    showMissingView(1);
                                } else {
                                    mStudentTasks.clear();
                                    StudentTask temp;
                                    JSONObject currentTask;
                                    for (int i = 0; i < size; i++) {
                                        currentTask = taskList.getJSONObject(i);
                                        //数据进行封装
                                        temp = new StudentTask();
                                        temp.setTask_logo_url(currentTask.getString("task_logo"));
                                        temp.setTask_id(currentTask.getString("task_id"));
                                        temp.setTask_title(currentTask.getString("task_name"));
                                        temp.setTask_content(currentTask.getString("info"));
                                        temp.setTotal_num(currentTask.getInt("total_num"));
                                        temp.setFinish_num(currentTask.getInt("finish_num"));
                                        temp.setTask_level(currentTask.getString("level"));
                                        mStudentTasks.add(temp);
                                    }
                                    dimissMissingView();
                                    mStudentTaskPullAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 搜索按钮点击事件
     */
    private void doClickSearch() {
        // Follows the same rule as the keyboard search action: trimmed empty input restores the
        // full list, and otherwise the keyboard is hidden before the request.
        LogUtils.d("HomepageFragment", "click search");
        String searchKey = et_search_teacher.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            Toast.makeText(mContext, "对不起搜索输入不能为空！", Toast.LENGTH_SHORT).show();
            reloadData();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
        } else {
            //实施搜索
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
            searchTask(searchKey);
        }
    }

    /**
     * 对显示结果进行缺失性信息提示(type 0:暂无任务, 1:搜索无结果)
     */
    private void showMissingView(int type) {
        // The list is emptied and the adapter notified before the label is shown, so the label
        // never sits over stale rows. A type other than 0 or 1 only clears the list.
        mStudentTasks.clear();
        mStudentTaskPullAdapter.notifyDataSetChanged();
        if (type == 0) {
            tv_no_task.setText("暂无任务\n您可以长按分组给学生发布任务");
            tv_no_task.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            tv_no_task.setText("没有搜索到相关任务哦!");
            tv_no_task.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 缺失性提示消失
     */
    private void dimissMissingView() {
        tv_no_task.setVisibility(View.GONE);
    }

    /**
     * 当搜索框的数据被删除完之后重新加载mStudentTasks
     */
    private void reloadData() {
        // Copies the contents of tempStorageTasks into mStudentTasks, so later clears of
        // mStudentTasks leave the snapshot intact. Before the first successful load the snapshot
        // is empty and the list stays blank.
        dimissMissingView();
        mStudentTasks.clear();
        mStudentTasks.addAll(tempStorageTasks);
        mStudentTaskPullAdapter.notifyDataSetChanged();
    }

    /* 订阅者
     * 当接受的订阅事件为RefreshTeacherHomePageEvent手动刷新页面
     */
    public void onEventMainThread(RefreshTeacherHomePageEvent baseEvent) {
        // EventBus delivers this on the main thread because of the onEventMainThread naming, so
        // the list can be touched here directly.
        task_rv.refreshNoPull();
    }

    @Override
    public void onClick(View view) {
        // Only iv_search is registered with this listener.
        switch (view.getId()) {
            case R.id.iv_search:
                doClickSearch();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //反注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //点击非输入框部分隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search_teacher.getWindowToken(), 0);
        // Returning true consumes the touch on the root view.
        return true;
    }
}
