/*
 * Lets a teacher rename one student group. onCreate reads the current name and id from the Intent
 * extras, init fills the EditText and keeps a live "length/15" counter, and the finish button runs
 * changeGroupName. An empty entry only shows a toast, an unchanged name closes the screen without
 * a request, and a new name is POSTed to the server. An unchanged name or a successful rename
 * posts EditGroupNameEvent, which makes GroupManagementActivity reload its groups and
 * GroupManagementEditActivity close itself.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGroupNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChangeGroupNameActivity";
    private TextView cancel;
    private TextView finish;
    private EditText et_group_name;
    private TextView tv_tips;
    /**
     * Name as passed in the extras; changeGroupName compares the trimmed input with it to skip the
     * request when nothing changed.
     */
    private String group_name;
    /**
     * Sent to the server as g_id. When it is an empty string, changeGroupName sends nothing and
     * shows no message.
     */
    private String group_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name);
        // The extras must hold both "group_name" and "group_id", the keys
        // GroupManagementEditRecAdapter puts. getString returns null for a missing key.
        Bundle bundle = getIntent().getExtras();
        group_name = bundle.getString("group_name");
        group_id = bundle.getString("group_id");
        init();
    }

    private void init() {
        cancel = (TextView) findViewById(R.id.tv_cancel);
        finish = (TextView) findViewById(R.id.tv_finish);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
        tv_tips = (TextView) findViewById(R.id.tv_tips);


        et_group_name.setText(group_name);
        // The counter counts untrimmed characters, so " ab " shows 4/15 while only "ab" would be
        // sent.
        tv_tips.setText(et_group_name.length() + "/15");
        cancel.setOnClickListener(this);
        finish.setOnClickListener(this);

        et_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so the counter always matches the
                // current text length.
                tv_tips.setText(et_group_name.length() + "/15");
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_finish:
                changeGroupName();
                break;
        }
    }

    private void changeGroupName() {
        // Because of the trim, input made only of spaces counts as empty and takes the first
        // branch.
        String str_et_group_name = et_group_name.getText().toString().trim();
        if (str_et_group_name.equals("")) {
            Toast.makeText(this, "请输入分组名称", Toast.LENGTH_SHORT).show();
        } else if (str_et_group_name.equals(group_name)) {
            // No request is sent here. The event still lets the group screens refresh or close,
            // just as after a real rename.
            EventBus.getDefault().post(new EditGroupNameEvent());
            finish();
        } else {
            if (!group_id.equals("")) {
                OkHttpUtils.post()
                        .url(Constant.URL.EDIT_GROUP_NAME)
                        .addParams("t_id", PreferenceUtil.getString(this, "user_id"))
                        .addParams("g_id", group_id)
                        .addParams("g_name", str_et_group_name)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.i("changeGroupName", e.toString());
                                // On network failure the screen stays open with the typed text, so
                                // the user can tap finish again.
                                Toast.makeText(ChangeGroupNameActivity.this, "修改分组名失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The server replies with a "msg" code: "0" means renamed, "1"
                                    // means the name is taken, "2" means a server-side failure.
                                    // Any other value gets no feedback and the screen stays open.
                                    String msg = jsonObject.getString("msg");
                                    if (msg.equals("0")) {
                                        EventBus.getDefault().post(new EditGroupNameEvent());
                                        // Only a successful rename tells the student management
                                        // screen to refresh; the unchanged-name path posts
                                        // EditGroupNameEvent alone.
                                        EventBus.getDefault().post(new StudentManagmentEvent(1));
                                        Toast.makeText(ChangeGroupNameActivity.this, "修改分组名成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (msg.equals("1")) {
                                        Toast.makeText(ChangeGroupNameActivity.this, "分组名已存在", Toast.LENGTH_SHORT).show();
                                    } else if (msg.equals("2")) {
                                        Toast.makeText(ChangeGroupNameActivity.this, "由于系统原因，修改分组名失败", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    // A reply that is not JSON or has no "msg" ends here. It is
                                    // only logged: no toast, and the screen stays open.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }
}
