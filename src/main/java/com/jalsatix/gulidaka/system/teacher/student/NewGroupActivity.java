/*
 * Lets the user enter a name and create a new group on the server. A counter under the field shows
 * the current length against 15 and updates after each edit. Tapping finish trims the name,
 * rejects an empty one, then posts the stored "user_id" as t_id and the name to the create-group
 * URL; cancel just closes the screen. A "0" reply posts two EventBus events and closes the screen;
 * a "1" reply clears the field for another try.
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

public class NewGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NewGroupActivity";

    /**
     * The field named finish is a TextView; the finish() calls below still reach the Activity
     * method, since Java keeps fields and methods in separate namespaces.
     */
    private TextView cancel, finish, tv_tips;
    private EditText et_new_group_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        cancel = (TextView)findViewById(R.id.tv_cancel);
        finish = (TextView)findViewById(R.id.tv_finish);
        et_new_group_name = (EditText)findViewById(R.id.et_new_group_name);
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        // Sets the starting counter, e.g. "0/15" for an empty field, before the watcher takes
        // over.
        tv_tips.setText(et_new_group_name.length() + "/15");
        et_new_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the full edited text, including spaces that newGroup later trims, so "ab
                // " shows "4/15" but sends "ab".
                tv_tips.setText(editable.length() + "/15");
            }
        });

        cancel.setOnClickListener(this);
        finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_finish:
                newGroup();
                break;
            default:
                break;
        }
    }

    /**
     * 功能：新建组别
     */
    private void newGroup(){
        String str_new_group_name = et_new_group_name.getText().toString().trim();
        // The check runs after trim, so a name made only of spaces is rejected here and no request
        // is sent.
        if (str_new_group_name.equals("")){
            Toast.makeText(this, "请输入新建组别的名称", Toast.LENGTH_SHORT).show();
        }else{
            OkHttpUtils.post()
                    .url(Constant.URL.CREATE_GROUP)
                    .addParams("t_id", PreferenceUtil.getString(this, "user_id"))
                    .addParams("grp_name", str_new_group_name)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.i("newGroup", e.toString());
                            Toast.makeText(NewGroupActivity.this, "创建分组失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException if "msg" is absent, which lands
                                // in the catch below with a generic failure toast.
                                String msg = jsonObject.getString("msg");
                                LogUtils.i(TAG, msg);
                                // For "0" both events are posted before the screen finishes, so
                                // subscribers hear about the new group even though this activity
                                // then closes.
                                if (msg.equals("0")){
                                    EventBus.getDefault().post(new EditGroupNameEvent());
                                    EventBus.getDefault().post(new StudentManagmentEvent(1));
                                    Toast.makeText(NewGroupActivity.this, "创建分组成功，您可以添加学生到该分组", Toast.LENGTH_SHORT).show();
                                    NewGroupActivity.this.finish();
                                }else if (msg.equals("1")){
                                    // For "1" the field is cleared, which also resets the counter
                                    // to "0/15" through the text watcher.
                                    Toast.makeText(NewGroupActivity.this, "分组已存在，请重新输入", Toast.LENGTH_SHORT).show();
                                    et_new_group_name.setText("");
                                }else{
                                    // Any other msg value gets the same generic system-failure
                                    // toast and leaves the screen open.
                                    Toast.makeText(NewGroupActivity.this, "由于系统原因，创建分组失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                                Toast.makeText(NewGroupActivity.this, "创建分组失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
