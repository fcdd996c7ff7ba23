/*
 * Shows the teacher's student groups and reloads them whenever EditGroupNameEvent arrives.
 * initData POSTs the teacher id stored as "user_id" and reads the grpInfo array. It saves the id
 * of the first returned group in preferences and puts the rest into mGroupManagementItems, the
 * list object the RecyclerView adapter also holds. The activity stays registered with EventBus
 * from onCreate to onDestroy, so renames and the closing of the edit screen trigger a reload. The
 * back icon closes it; the other two rows open the edit screen and NewGroupActivity.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.EditGroupNameEvent;
import com.jalsatix.gulidaka.system.utils.FullyLinearLayoutManager;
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

public class GroupManagementActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared by reference with mGroupManagementRecAdapter. Filling this list and calling
     * notifyDataSetChanged is how new data reaches the screen.
     */
    private ArrayList<GroupManagementItem> mGroupManagementItems = new ArrayList<>();
    private GroupManagementRecAdapter mGroupManagementRecAdapter;

    private RecyclerView group_magegement_rv;
    private ImageView iv_back;
    private TextView tv_edit;
    private RelativeLayout new_group_rl;
    private final static String TAG = "GroupManegementActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_management);
        // Pairs with unregister in onDestroy, so onEventMainThread receives events for the
        // activity's lifetime and not after it is destroyed.
        EventBus.getDefault().register(this);
        init();

        // initData only sends the request. Its callback uses mGroupManagementRecAdapter, which is
        // created just below in this same onCreate.
        initData();
        group_magegement_rv.setLayoutManager(new FullyLinearLayoutManager(this));
        mGroupManagementRecAdapter = new GroupManagementRecAdapter(this, mGroupManagementItems);
        group_magegement_rv.setAdapter(mGroupManagementRecAdapter);

    }

    private void init()
    {
        group_magegement_rv = (RecyclerView) findViewById(R.id.rv_group_management);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        new_group_rl = (RelativeLayout) findViewById(R.id.rl_new_group);

        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        new_group_rl.setOnClickListener(this);
    }

    public void initData()
    {
        OkHttpUtils.post()
                .url(Constant.URL.CHECK_GROUP)
                .addParams("t_id", PreferenceUtil.getString(GroupManagementActivity.this, "user_id"))
                .build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                // On failure the earlier rows stay on screen and only a log line is written.
                LogUtils.i("getGroup", e.toString());
            }

            @Override
            public void onResponse(String response, int id)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "grpInfo" throws here and goes to the catch, leaving the
                    // list unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("grpInfo");

                    // Empty branch. With no groups, the clear below still runs, so the screen ends
                    // up with no rows.
                    if (jsonArray.length() == 0)
                    {

                    }

                    // 因为mGroupManagementItems 是多个地方调用的，每次直接add会导致重叠，所以这边先清空
                    mGroupManagementItems.clear();

                    // With three entries in grpInfo, index 0 causes one preference write and
                    // indexes 1 and 2 become two rows.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject group = (JSONObject) jsonArray.get(i);
                        if (i == 0)
                        {
                            // The all-students group is kept out of the list. Only its id is
                            // stored, under this key, and each reload overwrites it.
                            PreferenceUtil.setString(GroupManagementActivity.this,"all_student_group_id",group.getString("g_id"));
                        }
                        else
                        {
                            GroupManagementItem groupManagementItem = new GroupManagementItem();
                            groupManagementItem.setGroup_id(group.getString("g_id"));
                            groupManagementItem.setGroup_name(group.getString("g_name"));
                            // The count is kept as the server's string and is not parsed.
                            groupManagementItem.setNum_of_group(group.getString("count"));
                            mGroupManagementItems.add(groupManagementItem);
                        }

                    }

                    mGroupManagementRecAdapter.notifyDataSetChanged();

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });


    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back :
                finish();
                break;
            case R.id.tv_edit:
                Intent edit_intent = new Intent(this, GroupManagementEditActivity.class);
                startActivity(edit_intent);
                break;
            case R.id.rl_new_group:
                Intent new_group_intent = new Intent(this, NewGroupActivity.class);
                startActivity(new_group_intent);
                break;
        }
    }

    /**
     * Runs on the main thread for each EditGroupNameEvent, so the list is fetched again while the
     * user is on the rename or edit screens.
     */
    public void onEventMainThread(EditGroupNameEvent editGroupNameEvent) {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
