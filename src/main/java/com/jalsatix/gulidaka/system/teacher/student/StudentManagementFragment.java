/*
 * Shows a teacher's groups as an expandable list with each group's students as child rows, and a
 * red dot when students have asked to join. initData first fetches the groups for the teacher id
 * stored in preferences, then sends one request per group for its students. Each reply fills
 * mChildGroupItems under its own group and refreshes the adapter, which reads the same list and
 * map. A long press on a group row opens a bottom popup that fetches that group's students again
 * and opens ReleaseTaskActivity with the group id and the comma-joined names. Reloads arrive as
 * StudentManagmentEvent over EventBus between onCreateView and onDestroyView. If there is no
 * network at creation, a connectivity receiver posts a full reload once a connection appears and
 * then unregisters itself.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentManagementFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "StudentManagementFragment";
    /**
     * Set by newInstance and then replaced with the hosting activity in onCreateView; every
     * request, inflation and receiver call below uses it.
     */
    private Context mContext;

    /**
     * Shown or hidden by checkStudentApply according to the server's "msg" value.
     */
    private ImageView iv_red_point;
    private RelativeLayout rl_new_student;
    private TextView tv_group_management;

    private ExpandableListViewAdapter mExpandableListViewAdapter;
    private ExpandableListView mExpandableListView;
    /**
     * Created in every onCreateView, but registered only when the device is offline at that
     * moment; the receiver unregisters itself once a connection is available.
     */
    private NetWordReciever networkBroadcast;
    /**
     * 保存数据时key为父group的数据, 值为存储子item数据的List
     */
    private Map<ParentGroupItem, ArrayList<ChildGroupItem>> mChildGroupItems = new HashMap<>();

    /**
     * 存储每个父group的数据
     */
    private ArrayList<ParentGroupItem> mParentGroupItems = new ArrayList<>();
    // 一键发布任务中的这个变量用来存储由学生名字连接起来的字符串
    private String rel_task_all_stu_name = "";

    /**
     * The context is stored straight on the instance and the argument bundle stays empty, so
     * nothing here survives a recreation; onCreateView sets mContext again from getActivity().
     */
    public static StudentManagementFragment newInstance(Context context) {
        Bundle args = new Bundle();
        StudentManagementFragment fragment = new StudentManagementFragment();
        fragment.setArguments(args);
        fragment.mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces any context given to newInstance, so later requests, toasts and startActivity
        // calls use the attached activity.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_teacher_student_management, container, false);
        // Registration lets onEventMainThread receive reload events; it is undone in
        // onDestroyView, so events only reach the fragment while its view exists.
        EventBus.getDefault().register(this);
        mExpandableListView = (ExpandableListView)view.findViewById(R.id.elv_student);
        rl_new_student = (RelativeLayout)view.findViewById(R.id.rl_new_student);
        tv_group_management = (TextView)view.findViewById(R.id.tv_group_management);
        iv_red_point = (ImageView)view.findViewById(R.id.iv_red_point);
        rl_new_student.setOnClickListener(this);
        tv_group_management.setOnClickListener(this);
        // 无网络重连
        networkBroadcast = new NetWordReciever();
        // The adapter is handed the same list and map objects, so initData can clear and refill
        // them in place and only needs notifyDataSetChanged, not a new adapter.
        mExpandableListViewAdapter = new ExpandableListViewAdapter(mContext, mParentGroupItems, mChildGroupItems);
        mExpandableListView.setAdapter(mExpandableListViewAdapter);
        // When offline now, the receiver waits for a connection and then posts event type 3, which
        // reruns both requests below.
        if (!isNetworkConnected(mContext)) {
            LogUtils.i("123456789", "register");
            registerNetworkReceiver();
        }
        // Both requests are asynchronous and independent, so the red dot and the group list may
        // update in either order.
        checkStudentApply();

        initData();

        // 设置长按事件, 长按点击弹出弹窗布局
        mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // 长按一键发布任务
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's row view carries two tags keyed by layout ids; a child tag equal
                // to INVALID_POSITION marks the row as a group row, and the parent tag is then its
                // index into mParentGroupItems.
                if ((int) view.getTag(R.layout.child_group_item) == AdapterView.INVALID_POSITION) {
                    final int position = (int) view.getTag(R.layout.parent_group_item);
                    showPopUpWindow(position);
                }
                // Returning true consumes the long press on every row, including child rows that
                // open no popup.
                return true;
            }
        });

        return view;
    }

    /**
     * Gives false for a null context or when there is no active network; otherwise it gives
     * isAvailable() of the active network.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi，net等连接的管理）
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络连接管理的对象
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    /**
     * position indexes mParentGroupItems; it is read again when the release button is pressed,
     * after the popup has been shown.
     */
    private void showPopUpWindow(final int position) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_release_task, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        // 设置弹窗可获取焦点，配合背景使点击外部可关闭
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹窗布局弹出时背景变暗
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 60% opacity; the dismiss listener below puts it back
        // to 1, and it runs whether the popup closes from a button or an outside tap.
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);

        // 设置弹窗布局消失时背景变亮
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        // 操作弹窗布局
        Button bt_release_task = (Button)contentView.findViewById(R.id.bt_release_task);
        Button bt_cancel = (Button)contentView.findViewById(R.id.bt_cancel);
        bt_release_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on each press, because the reply below appends to this field and would
                // otherwise add names from an earlier press.
                rel_task_all_stu_name = "";
                // 先让弹窗布局消失
                mPopWindow.dismiss();
                // 获取该组内的所有学生的名字
                OkHttpUtils

                        .post()
                        .url(Constant.URL.CHECK_GROUP_STUDENT)
                        .addParams("g_id", mParentGroupItems.get(position).getGroup_id())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.i("Check_Group_student", e.toString());

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("stuInfo");
                                    // Joins the names with commas and no trailing comma: for the
                                    // names A, B and C the loop gives "A", then "A,B", then
                                    // "A,B,C".
                                    for (int z = 0; z < jsonArray1.length(); z++) {
                                        JSONObject currentStudent = jsonArray1.getJSONObject(z);
                                        if (z == jsonArray1.length() - 1) {
                                            rel_task_all_stu_name += currentStudent.getString("s_name");
                                        } else {
                                            rel_task_all_stu_name += currentStudent.getString("s_name") + ",";
                                        }
                                    }

                                    // An empty string means the reply listed no students, so the
                                    // task screen is not opened and a toast asks for a group that
                                    // has students.
                                    if (!rel_task_all_stu_name.equals("")) {
                                        // 写入组id和学生名字
                                        Bundle bundle = new Bundle();
                                        // The group is looked up again by position when the reply
                                        // arrives, so it relies on mParentGroupItems not having
                                        // been reloaded in the meantime.
                                        bundle.putString("id", mParentGroupItems.get(position).getGroup_id());
                                        bundle.putString("student_name", rel_task_all_stu_name);
                                        bundle.putString("is_clickable", "1");
                                        Intent intent = new Intent(mContext, ReleaseTaskActivity.class);
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                    } else {
                                        Toast.makeText(mContext, "请选择一个有学生的分组发布任务", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                            }
                        });

            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 先让弹窗布局消失
                mPopWindow.dismiss();
            }
        });

        // 找到界面的根布局，用以在下面的语句中显示弹窗布局
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.activity_main_activity, null);
        // Shows the popup at the bottom of the screen with no offset, full width as set in the
        // constructor.
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads in two stages: the group list first, then one CHECK_GROUP_STUDENT request per group,
     * each of which may finish in any order.
     */
    private void initData() {
        // 获得教师的组的记录
        OkHttpUtils

                .post()
                .url(Constant.URL.CHECK_GROUP)
                .addParams("t_id", PreferenceUtil.getString(mContext, "user_id"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("Check_Group", e.toString());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("grpInfo");
                            // Both collections are cleared before refilling, so a reload replaces
                            // the old groups and their children instead of appending to them.
                            mChildGroupItems.clear();
                            mParentGroupItems.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject currentGroup = (JSONObject) jsonArray.get(i);
                                ParentGroupItem parentGroupItem = new ParentGroupItem();
                                parentGroupItem.setGroup_id(currentGroup.getString("g_id"));
                                parentGroupItem.setGroup_name(currentGroup.getString("g_name"));
                                // The student count is kept as the string the server sent; it is
                                // not compared with the number of students fetched later.
                                parentGroupItem.setNum_group(currentGroup.getString("count"));
                                mParentGroupItems.add(parentGroupItem);
                            }
                            // Refreshing here lets the group rows appear before any of the
                            // per-group student requests come back.
                            mExpandableListViewAdapter.notifyDataSetChanged();
                            // 获取每个组里面的学生
                            for (int j = 0; j < mParentGroupItems.size(); j++) {
                                // Captured as final so that each callback files its students under
                                // its own group, even though j has moved on by the time the
                                // replies arrive.
                                final ParentGroupItem parentGroupItem = mParentGroupItems.get(j);
                                OkHttpUtils

                                        .post()
                                        .url(Constant.URL.CHECK_GROUP_STUDENT)
                                        .addParams("g_id", mParentGroupItems.get(j).getGroup_id())
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                LogUtils.i("Check_Group_student", e.toString());

                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    JSONArray jsonArray1 = jsonObject.getJSONArray("stuInfo");
                                                    ArrayList<ChildGroupItem> childGroupItems = new ArrayList<>();
                                                    for (int z = 0; z < jsonArray1.length(); z++) {
                                                        JSONObject currentStudent = jsonArray1.getJSONObject(z);
                                                        ChildGroupItem childGroupItem = new ChildGroupItem();
                                                        childGroupItem.setStudent_id(currentStudent.getString("s_id"));
                                                        childGroupItem.setStudent_head_url(currentStudent.getString("head_logo"));
                                                        childGroupItem.setName(currentStudent.getString("s_name"));
                                                        childGroupItem.setSignature(currentStudent.getString("sign"));
                                                        childGroupItems.add(childGroupItem);
                                                    }
                                                    // Each reply stores a new list under its group key,
                                                    // so a group that has not answered yet has no entry
                                                    // in the map.
                                                    mChildGroupItems.put(parentGroupItem, childGroupItems);
                                                    mExpandableListViewAdapter.notifyDataSetChanged();
                                                } catch (JSONException je) {
                                                    je.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取是否有学生想要加入班级
     */
    public void checkStudentApply(){
        // Only the values "0" and "1" change the red dot; any other msg leaves its visibility as
        // it was, and a failed request only logs.
        OkHttpUtils

                .post()
                .url(Constant.URL.CHECK_STUDENT_APPLY)
                .addParams("t_id", PreferenceUtil.getString(mContext, "user_id"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("StudentManagement", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (msg.equals("0")) {
                                iv_red_point.setVisibility(View.GONE);
                            } else if (msg.equals("1")) {
                                iv_red_point.setVisibility(View.VISIBLE);
                            }
                            LogUtils.i("studentManagement",msg);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Both entries start another activity, and any other id is ignored.
        switch (view.getId()) {
            case R.id.tv_group_management:
                Intent groupIntent = new Intent(mContext, GroupManagementActivity.class);
                startActivity(groupIntent);
                break;
            case R.id.rl_new_student:
                Intent studentIntent = new Intent(mContext, NewStudentActivity.class);
                startActivity(studentIntent);
                break;
        }
    }

    /**
     * By EventBus's onEventMainThread naming, this runs on the main thread. Type 1 reloads the
     * groups, type 2 rechecks join requests, type 3 does both, and other types do nothing.
     */
    public void onEventMainThread(StudentManagmentEvent baseEvent) {
        if (baseEvent.getType() == 1) {
            initData();
        } else if (baseEvent.getType() == 2) {
            checkStudentApply();
        }else if(baseEvent.getType() == 3){
            checkStudentApply();
            initData();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView; a later onCreateView registers again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 取消网络广播
     */
    private void unRegisterNetworkReceiver() {
        // Called only from the receiver's own onReceive, after it has been registered by
        // registerNetworkReceiver.
        mContext.unregisterReceiver(networkBroadcast);
        LogUtils.i("123456789", "unregister");
    }
    /**
     * 开启网络广播
     */
    private void registerNetworkReceiver() {
        // Listens for the platform's connectivity-change broadcast on the fragment's context.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(networkBroadcast, filter);
    }
    /**
     * Decides from the Wi-Fi and mobile states whether to trigger a full reload. Every branch
     * needs a non-null Wi-Fi NetworkInfo.
     */
    public class NetWordReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            // Mobile connected while Wi-Fi is not: posts a full reload, then unregisters if an
            // active network is available.
            if (wifi != null && mobile != null
                    && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED == mobile) {
                LogUtils.i("123456789", "mobile recieve");
                EventBus.getDefault().post(new StudentManagmentEvent(3));
                if (isNetworkConnected(mContext)) {
                    unRegisterNetworkReceiver();
                }
            }else if (wifi != null && mobile != null
                    && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED != mobile) {
                // Neither link is connected: the receiver only logs and stays registered for the
                // next change.
                LogUtils.i("123456789", "no network");
            } else if (wifi != null
                    && NetworkInfo.State.CONNECTED == wifi) {
                // Wi-Fi connected, whatever the mobile state: same reload and unregistering as the
                // mobile case.
                EventBus.getDefault().post(new StudentManagmentEvent(3));
                LogUtils.i("123456789", "wifi recieve");
                if (isNetworkConnected(mContext)) {
                    unRegisterNetworkReceiver();
                }
            }
        }
    }
}
