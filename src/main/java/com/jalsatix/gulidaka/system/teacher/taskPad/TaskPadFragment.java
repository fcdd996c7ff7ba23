/*
 * Shows a pull-to-refresh list of task results under a header holding the user's name, avatar and
 * background picture, and picks teacher or student endpoints for every request from the cached
 * "identity" preference ("1" is teacher). onCreateView builds the list, fills the header from
 * cached preferences and then from the server, and wires the refresh listener: a pull runs
 * getUserInfo plus getData(0), and load-more runs getData(1). Paging uses publish_time strings as
 * cursors: a refresh sends the device time and load-more sends the last item's time. After each
 * refresh, checkNewResult sends the first item's time and posts a RedPointEvent. EventBus events
 * from other screens patch one item or the header while the view exists.
 */
package com.jalsatix.gulidaka.system.teacher.taskPad;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.holenzhou.pullrecyclerview.PullRecyclerView;
import com.holenzhou.pullrecyclerview.layoutmanager.XLinearLayoutManager;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.RedPointEvent;
import com.jalsatix.gulidaka.system.event.TaskPadEvent;
import com.jalsatix.gulidaka.system.event.TaskPadUpdateEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足迹列表页面
 * Use the {@link TaskPadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskPadFragment extends Fragment {

    private static final String TAG = "TaskPadFragment";
    /**
     * Static, so the context passed to the most recent newInstance call is shared by every
     * instance. All preference reads, the layout manager and the adapter use it, so newInstance
     * must run before onCreateView.
     */
    private static Context mContext;
    /**
     * Handed to the adapter in init and filled by getData. It supplies both paging cursors: index
     * 0 for checkNewResult and the last index for load-more.
     */
    private ArrayList<TaskPadItem> mTaskPadItems;
    private TaskPadListAdapter mTaskPadListAdapter;
    PullRecyclerView mPullRecyclerView;

    /**
     * Empty strings until a user-info response fills them; head_url and big_pic_url are appended
     * to BASE_URL for the header images.
     */
    private String name, head_url, big_pic_url;
    /**
     * Made visible when the list is empty after a successful parse, and hidden otherwise.
     */
    private TextView tv_warn;

    //判断是否已经获取了用户的信息
    private boolean isgetUserInfo;

    /**
     * Stores the context in the shared static field; the argument bundle stays empty.
     */
    public static TaskPadFragment newInstance(Context context) {
        TaskPadFragment fragment = new TaskPadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        mContext = context;
        return fragment;
    }

    /**
     * Creates the list here so init can hand the adapter a non-null list before any response
     * arrives.
     */
    public TaskPadFragment() {
        mTaskPadItems = new ArrayList<>();
        name = "";
        head_url = "";
        big_pic_url = "";
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_task_pad,container,false);
        mPullRecyclerView = (PullRecyclerView) view.findViewById(R.id.pull_recycler_view);
        tv_warn = (TextView)view.findViewById(R.id.tv_warn);
        // Registration happens here and unregistration in onDestroyView, which keeps the two calls
        // paired for the view's lifetime.
        EventBus.getDefault().register(this);
        // init must run before getUserInfo, because it adds the header view that loadLocalData
        // writes into at once.
        init();
        getUserInfo();
        mPullRecyclerView.setOnRecyclerRefreshListener( new PullRecyclerView.OnRecyclerRefreshListener() {
            @Override
            public void onPullRefresh() {
                /**
                 * 刷新头部的用户信息和足迹列表
                 */
                getUserInfo();
                getData(0);
            }

            @Override
            public void onLoadMore() {
                /**
                 * 加载更多足迹
                 */
                getData(1);
            }
        });
        // Starts the first refresh without a pull gesture, after the listener above is in place.
        mPullRecyclerView.refreshNoPull();
        return view;

    }

    /**
     * 从本地缓存加载用户信息
     */
    private void loadLocalData(){

        // An identity other than "1" or "2" keeps these empty, so the header gets an empty name
        // and image URLs that are BASE_URL alone.
        String cacheName = "",cacheHeadUrl = "", cacheBackgroundUrl = "";
        //从不同的SharedPreference里面加载用户数据
        if (PreferenceUtil.getString(mContext,"identity").equals("1")){
            cacheName = PreferenceUtil.getString(mContext, "teacher_name");
            cacheHeadUrl = PreferenceUtil.getString(mContext, "teacher_head_url");
            cacheBackgroundUrl = PreferenceUtil.getString(mContext, "teacher_bg_url");
        } else if (PreferenceUtil.getString(mContext,"identity").equals("2")){
            cacheName = PreferenceUtil.getString(mContext, "student_name");
            cacheHeadUrl = PreferenceUtil.getString(mContext, "student_head_url");
            cacheBackgroundUrl = PreferenceUtil.getString(mContext, "student_bg_url");
        }
        // Cached values go into the header at once so it isn't blank while the request runs; a
        // successful response overwrites them.
        mPullRecyclerView.setHeaderTextView(R.id.tv_name, cacheName);
        mPullRecyclerView.setHeaderImageView(R.id.iv_task_pad_head,
                Constant.URL.BASE_URL + cacheHeadUrl);
        mPullRecyclerView.setHeaderImageView(R.id.iv_task_pad_background,
                Constant.URL.BASE_URL + cacheBackgroundUrl);

    }

    /**
     * OkHttp 请求用户信息
     */
    private void getUserInfo() {

        loadLocalData();
        String url = "";
        String params = "";

        //根据用户身份发送请求各自学生老师的信息
        if(PreferenceUtil.getString(mContext,"identity").equals("1")){//老师
            url = Constant.URL.GET_TEACHER_INFO;
            params = "t_id";
        }
        else{
            url = Constant.URL.CHECK_STUDENT_INFO;
            params = "s_id";
        }
        // The stored user_id is sent under t_id or s_id. A failed request is only logged, so the
        // header keeps the cached values.
        OkHttpUtils.post()
                .url(url)
                .addParams(params, PreferenceUtil.getString(mContext,"user_id"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("getPersonalMsg", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("TaskPadFragment",response);
                // A fragment replaced while this was under way (its host recreated) draws nothing:
                // its header would load pictures into the destroyed activity.
                if (!isAdded()) {
                    return;
                }
                // Set only when a response reaches an attached fragment, whether or not it parses.
                isgetUserInfo = true;

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // A msg of "0" marks success; any other value leaves the header as loaded from
                    // the cache.
                    if (jsonObject.getString("msg").equals("0")) {
                        JSONObject info;
                        if(PreferenceUtil.getString(mContext,"identity").equals("1")){//老师
                            info = jsonObject.getJSONObject("tchInfo");
                            name = info.getString("t_name");
                            // These writes are what loadLocalData shows the next time the view is
                            // created.
                            PreferenceUtil.setString(mContext,"teacher_head_url",info.getString("head_logo"));
                            PreferenceUtil.setString(mContext,"teacher_name",name);
                            PreferenceUtil.setString(mContext,"teacher_bg_url",info.getString("home_pic"));
                        }
                        else{
                            info = jsonObject.getJSONObject("stuInfo");
                            name = info.getString("s_name");
                            PreferenceUtil.setString(mContext,"student_head_url",info.getString("head_logo"));
                            PreferenceUtil.setString(mContext,"student_name",name);
                            PreferenceUtil.setString(mContext,"student_bg_url",info.getString("home_pic"));
                        }
                        head_url = info.getString("head_logo");
                        big_pic_url = info.getString("home_pic");
                        mPullRecyclerView.setHeaderTextView(R.id.tv_name,name);
                        mPullRecyclerView.setHeaderImageView(R.id.iv_task_pad_head,Constant.URL.BASE_URL+head_url);
                        mPullRecyclerView.setHeaderImageView(R.id.iv_task_pad_background,Constant.URL.BASE_URL+big_pic_url);
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化RecyclerViews
     */
    private void init() {

        //设置 RecyclerView 布局管理器
        mPullRecyclerView.setLayoutManager(new XLinearLayoutManager(mContext));
        // Receives the list object that getData fills and clears.
        mTaskPadListAdapter = new TaskPadListAdapter(mContext, R.layout.task_pad_item, mTaskPadItems);
        mPullRecyclerView.setAdapter(mTaskPadListAdapter);
        mPullRecyclerView.setColorSchemeResources(R.color.colorLogin);
        // The header added here holds the tv_name and image views that loadLocalData, getUserInfo
        // and the event handler write to.
        mPullRecyclerView.addHeaderView(R.layout.pull_refresh_header);
        mPullRecyclerView.enablePullRefresh(true);
        mPullRecyclerView.enableLoadMore(true);
        mPullRecyclerView.enableLoadDoneTip(true, R.string.load_done_tip);
    }

    /**
     * 根据用户身份获取足迹列表的数据
     * @param type 0 为刷新，其他为加载更多
     */
    private void getData(final int type) {

        String url = "";
        String params = "";
        // Final so the callback can copy it into each item's isTeacher.
        final boolean teacher;
        if (PreferenceUtil.getString(mContext,"identity").equals("1")){//老师
            teacher = true;
            url = Constant.URL.CHECK_TEACHER_TASK_PAD;
            params = "t_id";
        } else{
            teacher = false;
            url = Constant.URL.CHECK_STUDENT_TASK_PAD;
            params = "s_id";
        }


        //时间参数
        String last_time;
        // kk prints hours 1 to 24, so midnight comes out as 24. The time part uses dashes rather
        // than colons.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd kk-mm-ss");

        //刷新就传入手机的时间
        if (type == 0){
            last_time = dateformat.format(new Date());
        } else{//加载就传入最后list中的一条数据的某些属性
            // An empty list has no cursor, so load-more ends at once without a request.
            if (mTaskPadItems.size() == 0){
                mPullRecyclerView.stopLoadMore();
                return;
            }
            // The last item's publish_time keys the next page to the end of the current list.
            last_time = mTaskPadItems.get(mTaskPadItems.size()-1).getPublish_time();
        }

        LogUtils.i("123456789",last_time);
        // The substrings below need last_time to be at least 19 characters long. A shorter
        // publish_time from the server throws here, before any request is sent.
        String date = last_time.substring(0,10);
        // For a time part "24-05-07", hour is "24" and minute_sec is "-05-07", keeping its leading
        // dash, so the rewrite below yields date + " 00-05-07".
        String hour = last_time.substring(11,13);
        String minute_sec = last_time.substring(13,19);
        LogUtils.i("123456789",date);
        LogUtils.i("123456789",hour);
        LogUtils.i("123456789",minute_sec);
        //kk 格式下零点显示为24，改为00
        if(hour.equals("24")){
            last_time = date+" 00"+minute_sec;
        }
        OkHttpUtils.post()
                .url(url)
                .addParams(params, PreferenceUtil.getString(mContext,"user_id"))
                .addParams("last_time", last_time)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("getTaskPad",e.toString());
                // Ends whichever indicator this call was made for, so the list doesn't stay in its
                // loading state after a failed request.
                if (type == 0) {
                    mPullRecyclerView.stopRefresh();
                } else {
                    mPullRecyclerView.stopLoadMore();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("TaskPadFragment",response);

                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    if (type == 0){
                        // Clearing happens before parsing, so a refresh whose response can't be
                        // parsed leaves the list empty.
                        mTaskPadItems.clear();
                    }
                    jsonObject = new JSONObject(response);
                    // A missing resInf throws straight to the catch. An entry missing any key read
                    // below also throws, and the items added before it stay in the list.
                    jsonArray = jsonObject.getJSONArray("resInf");
                    JSONObject currentRes;
                    for (int i = 0; i < jsonArray.length(); ++i){
                        currentRes = (JSONObject)jsonArray.get(i);

                        TaskPadItem taskPadItem = new TaskPadItem();
                        taskPadItem.setTeacher(teacher);
                        taskPadItem.setTask_result_id(currentRes.getString("task_result_id"));
                        taskPadItem.setStudent_id(currentRes.getString("student_id"));
                        taskPadItem.setStudent_name(currentRes.getString("student_name"));
                        taskPadItem.setHead_url(currentRes.getString("head_logo"));
                        taskPadItem.setTask_id(currentRes.getString("task_id"));
                        taskPadItem.setTask_name(currentRes.getString("task_name"));
                        taskPadItem.setTask_logo(currentRes.getString("task_logo"));
                        taskPadItem.setPractice_time(currentRes.getString("practice_time"));
                        // getInt also accepts a numeric string, but a non-numeric value throws
                        // like a missing key.
                        taskPadItem.setSelf_score(currentRes.getInt("self_score"));
                        taskPadItem.setFinish_photo_url(currentRes.getString("finish_photo"));
                        taskPadItem.setTask_result_content(currentRes.getString("comments"));
                        taskPadItem.setPublish_time(currentRes.getString("publish_time"));
                        taskPadItem.setPraise_count(currentRes.getString("praise_count"));
                        taskPadItem.setPraise_status(currentRes.getString("praise_status"));
                        //加入老师打分和评语的数据
                        taskPadItem.setTeacher_score(currentRes.getInt("tch_score"));
                        taskPadItem.setTeacher_comment(currentRes.getString("tch_comment"));
                        LogUtils.d(TAG, taskPadItem.getTeacher_comment());
                        mTaskPadItems.add(taskPadItem);
                    }

                    // Runs after the loop, so a load-more that adds nothing to a non-empty list
                    // keeps the warning hidden.
                    if(mTaskPadItems.size() == 0)
                        tv_warn.setVisibility(View.VISIBLE);
                    else
                        tv_warn.setVisibility(View.GONE);

                    // Only a refresh calls checkNewResult, and only after the list holds the new
                    // first item it uses as its cursor.
                    if (type == 0) {
                        checkNewResult();
                        mPullRecyclerView.stopRefresh();
                    } else {
                        mPullRecyclerView.stopLoadMore();
                    }
                }catch (JSONException je)
                {
                    je.printStackTrace();
                    if (type == 0) {
                        mPullRecyclerView.stopRefresh();
                    } else {
                        mPullRecyclerView.stopLoadMore();
                    }
                }
            }
        });

    }

    /**
     * Sends the first item's publish_time, or the device time when the list is empty, to the
     * new-result endpoint and posts the server's msg unchanged as a RedPointEvent. It also runs on
     * a type-3 TaskPadEvent. A failure is only logged.
     */
    public void checkNewResult(){

        String url = "";
        String params = "";

        if (PreferenceUtil.getString(mContext,"identity").equals("1")){//老师
            url = Constant.URL.TEACHER_CHECK_NEW_RESULT;
            params = "t_id";
        } else{
            url = Constant.URL.STUDENT_CHECK_NEW_RESULT;
            params = "s_id";
        }


        //时间参数
        String last_time;
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd kk-mm-ss");

        //列表为空就传入手机的时间
        if (mTaskPadItems.size() == 0)
            last_time = dateformat.format(new Date());
        else//否则传入列表中第一条数据的发布时间
            last_time = mTaskPadItems.get(0).getPublish_time();

        LogUtils.i("123456789",last_time);
        // These use the same 19-character cursor layout and the same 24-to-00 rewrite as getData.
        String date = last_time.substring(0,10);
        String hour = last_time.substring(11,13);
        String minute_sec = last_time.substring(13,19);
        LogUtils.i("123456789",date);
        LogUtils.i("123456789",hour);
        LogUtils.i("123456789",minute_sec);
        //kk 格式下零点显示为24，改为00
        if(hour.equals("24")){
            last_time = date+" 00"+minute_sec;
        }
        OkHttpUtils.post()
                .url(url)
                .addParams(params, PreferenceUtil.getString(mContext,"user_id"))
                .addParams("last_time", last_time)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i(TAG,e.toString());
            }

            @Override
            public void onResponse(String response, int id) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // The msg string is passed on as is, and it is the RedPointEvent handlers that
                    // read its meaning.
                    String msg = jsonObject.getString("msg");

                    //发送事件，显示红点
                    EventBus.getDefault().post(new RedPointEvent(msg));

                }catch (JSONException je)
                {
                    je.printStackTrace();
                }
            }
        });

    }


    /**
     * 接收主界面或者其他组件传过来的数据
     * @param baseEvent
     */

    public void onEventMainThread(TaskPadEvent baseEvent){

        // greenrobot EventBus calls onEventMainThread on the main thread, so changing views here
        // is allowed. A TaskPadUpdateEvent is handled first, and its position indexes the adapter.
        if ( baseEvent instanceof TaskPadUpdateEvent){
            LogUtils.d(TAG, "接收到 TaskPadUpdateEvent: " + baseEvent);
            String comment = ((TaskPadUpdateEvent)baseEvent).getComment();
            int score = ((TaskPadUpdateEvent)baseEvent).getScore();
            int holderPosition = ((TaskPadUpdateEvent)baseEvent).getPosition();
            TaskPadItem item = mTaskPadListAdapter.getItem(holderPosition);
            item.setTeacher_score(score);
            // The string "nothing" means keep the current comment, while the score is always
            // replaced.
            if (!comment.equals("nothing")) item.setTeacher_comment(comment);
            // Writes the changed item back at the same position.
            mTaskPadListAdapter.set(holderPosition, item);
        }
        else{
            // Types 0 and 1 put msg after BASE_URL as the head or background image, and type 2
            // sets the name; each of these then refreshes. Type 3 only rechecks new results, and
            // other types are ignored.
            switch (baseEvent.getType()){
                case 0:
                    mPullRecyclerView.setHeaderImageView(R.id.iv_task_pad_head,
                            Constant.URL.BASE_URL + baseEvent.getMsg());
                    mPullRecyclerView.refreshNoPull();
                    break;
                case 1:
                    mPullRecyclerView.setHeaderImageView(R.id.iv_task_pad_background,
                            Constant.URL.BASE_URL+baseEvent.getMsg());
                    mPullRecyclerView.refreshNoPull();
                    break;
                case 2:
                    mPullRecyclerView.setHeaderTextView(R.id.tv_name,baseEvent.getMsg());
                    mPullRecyclerView.refreshNoPull();
                    break;
                case 3:

                    checkNewResult();

                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
