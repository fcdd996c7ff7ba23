/*
 * Lists every student's completion of one task and lets the teacher re-sort the list. onCreate
 * reads task_id, task_title and the source type from the intent, sets the screen title from the
 * type, and starts initData. It then attaches an adapter that shares mTodayCompletionItemList by
 * reference. initData clears that list and refills it asynchronously from the resultInf array,
 * notifying the adapter when it is done. The sort button opens a popup menu; each entry calls
 * sortData, which sorts the shared list in place with one of four comparators and notifies the
 * adapter again.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.teacher.homepage.comparator.RankComparator;
import com.jalsatix.gulidaka.system.teacher.homepage.comparator.TodayTimeComparator;
import com.jalsatix.gulidaka.system.teacher.homepage.comparator.TotalDayComparator;
import com.jalsatix.gulidaka.system.teacher.homepage.comparator.TotalTimeComparator;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayCompletionActivity extends BaseActivity {
    private static final String TAG = "TodayCompletionActivity";

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_sort;
    private RecyclerView rv_today_completion;
    private String task_id;
    private String task_title;
    /**
     * Defaults to TYP_FROM_HOMEPAGE when the intent carries no "type" extra. It is copied into
     * every item so the adapter can decide which columns to show.
     */
    private int type; // 1表示从首页跳转，0表示从中心跳转
    /**
     * The adapter holds this same instance, so it must be changed in place (clear, add, sort) and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<TodayCompletionItem> mTodayCompletionItemList = new ArrayList<>();
    private TodayCompletionRecAdapter mTodayCompletionRecAdapter;
    /**
     * The most recently created popup, kept so that mSortListener can dismiss it. showSortMenu
     * builds a new one on every tap.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_completion);

        // 获取任务id和标题
        task_id = getIntent().getStringExtra("task_id");
        task_title = getIntent().getStringExtra("task_title");
        type = getIntent().getIntExtra("type", TodayCompletionItem.TYP_FROM_HOMEPAGE);

        // 初始化View
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        tv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu();
            }
        });
        // A type matching neither constant leaves whatever title the layout provides.
        if (type == TodayCompletionItem.TYP_FROM_HOMEPAGE) {
            tv_title.setText("今日完成情况");
        } else if (type == TodayCompletionItem.TYPE_FROM_CENTER) {
            tv_title.setText("学生完成情况");
        }
        rv_today_completion = (RecyclerView) findViewById(R.id.rv_today_completion);

        // 初始化数据
        initData();

        // 初始化recycleView
        rv_today_completion.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created after initData has started. onResponse calls notifyDataSetChanged
        // on it, so this relies on the response callback running only after onCreate returns.
        mTodayCompletionRecAdapter = new TodayCompletionRecAdapter(this, mTodayCompletionItemList);
        rv_today_completion.setAdapter(mTodayCompletionRecAdapter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        // Cleared before the request so a reload does not duplicate rows. The adapter is not
        // notified until the response has been parsed.
        mTodayCompletionItemList.clear();
        // 加入数据
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_TEACHER_TASK_TODAY_COMPLETE)
                .addParams("task_id", task_id) // 根据task_id寻找
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "failed to get data:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:" + response);
                            // 解析response
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray results = jsonObject.getJSONArray("resultInf");
                            int size = results.length();
                            LogUtils.d(TAG, "SIZE is " + size);
                            // An empty resultInf triggers no notify, so the list simply stays
                            // empty.
                            if (size != 0) {
                                for (int i = 0; i < size; i++) {
                                    TodayCompletionItem temp = new TodayCompletionItem();
                                    // The response rows carry neither the source type nor the
                                    // title, so each item gets this screen's values. The adapter
                                    // needs them for layout and for the per-student screen.
                                    temp.setType(type);
                                    temp.setTask_title(task_title);
                                    JSONObject currentResult = results.getJSONObject(i);
                                    temp.setTask_id(task_id);
                                    temp.setStudent_id(currentResult.getString("student_id"));
                                    temp.setStudent_name(currentResult.getString("student_name"));
                                    temp.setStudent_head_url(currentResult.getString("head_logo"));
                                    temp.setSelf_complexity(currentResult.getString("difficulty_level"));
                                    temp.setSum_time(currentResult.getString("total_time"));
                                    temp.setToday_time(currentResult.getString("today_time"));
                                    temp.setSelf_score(currentResult.getString("self_score"));
                                    // getInt throws JSONException when a field is missing or not
                                    // numeric. Parsing then stops, the items already added stay in
                                    // the list, and notifyDataSetChanged is skipped.
                                    temp.setDuration_day(currentResult.getInt("duration_day"));
                                    temp.setTotal_day(currentResult.getInt("total_day"));
                                    temp.setRank(currentResult.getInt("clock_rank"));
                                    // 加入数据
                                    mTodayCompletionItemList.add(temp);
                                }
                                LogUtils.d(TAG, mTodayCompletionItemList.toString());
                                mTodayCompletionRecAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showSortMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_today_completion_sort, null);
        mPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // A transparent ColorDrawable is set because PopupWindow on older platform versions
        // dismisses on an outside touch or back press only when it has a background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        //加载子项
        TextView tv_sort_rank = (TextView) contentView.findViewById(R.id.tv_sort_rank);
        TextView tv_sort_today_time = (TextView) contentView.findViewById(R.id.tv_sort_today_time);
        TextView tv_sort_total_day = (TextView) contentView.findViewById(R.id.tv_sort_total_day);
        TextView tv_sort_total_time = (TextView) contentView.findViewById(R.id.tv_sort_total_time);
        //设置监听
        tv_sort_rank.setOnClickListener(mSortListener);
        tv_sort_today_time.setOnClickListener(mSortListener);
        tv_sort_total_day.setOnClickListener(mSortListener);
        tv_sort_total_time.setOnClickListener(mSortListener);
        // 显示
        mPopupWindow.showAsDropDown(tv_sort, -150, 25);
    }

    /**
     * One listener is shared by all four menu entries. An id matching no case skips sorting, but
     * the popup is still dismissed.
     */
    private View.OnClickListener mSortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sort_rank:
                    sortData(SORT_RANK);
                    break;
                case R.id.tv_sort_today_time:
                    sortData(SORT_TODAY_TIME);
                    break;
                case R.id.tv_sort_total_day:
                    sortData(SORT_TOTAL_DAY);
                    break;
                case R.id.tv_sort_total_time:
                    sortData(SORT_TOTAL_TIME);
                    break;
            }
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    private void sortData(int sortType) {
        // Starts as RankComparator, so a sortType matching no case still gives a rank sort.
        Comparator<TodayCompletionItem> comparator = new RankComparator();
        switch (sortType) {
            case SORT_RANK:
                comparator = new RankComparator();
                break;
            case SORT_TODAY_TIME:
                comparator = new TodayTimeComparator();
                break;
            case SORT_TOTAL_DAY:
                comparator = new TotalDayComparator();
                break;
            case SORT_TOTAL_TIME:
                comparator = new TotalTimeComparator();
                break;
        }
        // Collections.sort is stable and sorts the shared list in place, so the adapter only needs
        // to be notified to show the new order.
        Collections.sort(mTodayCompletionItemList, comparator);
        mTodayCompletionRecAdapter.notifyDataSetChanged();
    }


    /**
     * Used only to pass the chosen menu entry from mSortListener to sortData.
     */
    private static final int SORT_RANK = 0;
    private static final int SORT_TODAY_TIME = 1;
    private static final int SORT_TOTAL_DAY = 2;
    private static final int SORT_TOTAL_TIME = 3;

}
