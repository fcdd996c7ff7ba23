/*
 * Lists the teacher's groups in edit mode, with rename and delete icons supplied by
 * GroupManagementEditRecAdapter. initData loads the same group list as GroupManagementActivity but
 * skips the first entry, the all-students group, and appends the rest to the list shared with the
 * adapter. Leaving by the back icon or the Back key posts EditGroupNameEvent and
 * StudentManagmentEvent(1) so other screens refresh. The activity also closes itself on any
 * EditGroupNameEvent, including one posted by ChangeGroupNameActivity.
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
import com.jalsatix.gulidaka.system.event.EditGroupNameEvent;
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

public class GroupManagementEditActivity extends BaseActivity implements View.OnClickListener
{
    private RecyclerView group_management_edit_rv;
    /**
     * Same list object as the adapter's. A delete in the adapter removes the item from this list
     * directly.
     */
    private ArrayList<GroupManagementItem> mGroupManagementItems = new ArrayList<>();
    private GroupManagementEditRecAdapter mGroupManagementEditRecAdapter;
    private ImageView cancel;

    private final static String TAG = "GroupManagementEditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_management_edit);
        EventBus.getDefault().register(this);
        init();

        // The response callback calls notifyDataSetChanged on the adapter, which is created just
        // below in this onCreate.
        initData();

        group_management_edit_rv.setLayoutManager(new LinearLayoutManager(this));
        mGroupManagementEditRecAdapter = new GroupManagementEditRecAdapter(this, mGroupManagementItems);
        group_management_edit_rv.setAdapter(mGroupManagementEditRecAdapter);
    }

    private void init()
    {
        group_management_edit_rv = (RecyclerView) findViewById(R.id.rv_group_management_edit);
        cancel = (ImageView) findViewById(R.id.iv_back);

        cancel.setOnClickListener(this);
    }

    public void initData()
    {
        OkHttpUtils.post()
                .url(Constant.URL.CHECK_GROUP)
                .addParams("t_id", PreferenceUtil.getString(GroupManagementEditActivity.this, "user_id"))
                .build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                // On failure the list stays empty and only a log line is written.
                LogUtils.i("getGroup", e.toString());
            }

            @Override
            public void onResponse(String response, int id)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("grpInfo");

                    // Empty branch. A grpInfo that is empty or holds only the all-students group
                    // leaves the list empty.
                    if (jsonArray.length() == 0)
                    {

                    }

                    // 第一项是全部学生分组，不可编辑，从第二项开始
                    for (int i = 1; i < jsonArray.length(); i++)
                    {
                        // Items are appended without clearing first. In this class initData runs
                        // only from onCreate, so the list starts out empty.
                        JSONObject group = (JSONObject) jsonArray.get(i);
                        {
                            GroupManagementItem groupManagementItem = new GroupManagementItem();
                            groupManagementItem.setGroup_id(group.getString("g_id"));
                            groupManagementItem.setGroup_name(group.getString("g_name"));
                            groupManagementItem.setNum_of_group(group.getString("count"));
                            mGroupManagementItems.add(groupManagementItem);
                        }
                    }

                    mGroupManagementEditRecAdapter.notifyDataSetChanged();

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
            case R.id.iv_back:
                // The events go out before finish so GroupManagementActivity reloads and the
                // student screen refreshes. This activity is itself subscribed, so the post also
                // reaches its onEventMainThread.
                EventBus.getDefault().post(new EditGroupNameEvent());
                EventBus.getDefault().post(new StudentManagmentEvent(1));
                finish();
                break;

        }
    }

    /**
     * After a rename, ChangeGroupNameActivity and this edit list both close, and
     * GroupManagementActivity reloads on the same event.
     */
    public void onEventMainThread(EditGroupNameEvent editGroupNameEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the key-down half of Back is handled, and returning true skips the default Back
        // handling. The same events as the back icon are posted; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new EditGroupNameEvent());
            EventBus.getDefault().post(new StudentManagmentEvent(1));
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
