/*
 * Sends a student's application to join a teacher, with the teacher id taken from the teacher_id
 * extra and the message typed into an EditText. The send button posts these, along with the stored
 * user id, to the APPLY_TEACHER endpoint. The msg code in the response decides which toast
 * appears. Only code "0" publishes a NewTeacherEvent on EventBus, while codes "0" through "3" all
 * close the screen.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.NewTeacherEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SendApplicationMessActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_application_info;
    private Button bt_send_application;

    private String teacherId;
    private static final String TAG = "SendApplicationMessage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once when the screen is created and sent unchanged as t_id with every application
        // from this screen.
        teacherId = getIntent().getStringExtra("teacher_id");
        setContentView(R.layout.student_activity_application_info);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_application_info = (EditText) findViewById(R.id.et_application_info);
        bt_send_application = (Button) findViewById(R.id.bt_send_application);
        bt_send_application.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_send_application:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        // The student id is read from the user_id preference on each tap, before the text is
        // checked.
        String studentId = PreferenceUtil.getString(this, "user_id");
        String info = et_application_info.getText().toString();
        // TextUtils.isEmpty rejects only null or zero-length text, so a message made only of
        // spaces passes and is sent.
        if (TextUtils.isEmpty(info)) {
            Toast.makeText(this, "对不起，请完善您的申请信息！", Toast.LENGTH_SHORT).show();
        } else {
            OkHttpUtils.post().
                    url(Constant.URL.APPLY_TEACHER)
                    .addParams("s_id", studentId)
                    .addParams("t_id", teacherId)
                    .addParams("info", info)
                    .build()
                    .execute(new ResultStringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request is only logged: there is no toast and the screen
                            // stays open, so the student can tap send again.
                            LogUtils.e(TAG, "failed to send message", e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                LogUtils.d(TAG, response);
                                String msg = jsonObject.getString("msg");
                                // Code 1 (already this teacher's student), 2 (teacher not found)
                                // and 3 (another outcome) each show a toast and close without the
                                // event. An unknown code leaves the screen open with no message,
                                // and a body that fails to parse as JSON only prints the
                                // exception.
                                if ("0".equals(msg)) {
                                    Toast.makeText(SendApplicationMessActivity.this, "发送申请成功", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new NewTeacherEvent());
                                    finish();
                                } else if ("1".equals(msg)) {
                                    Toast.makeText(SendApplicationMessActivity.this, "您已经是该老师的学生了！", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if ("2".equals(msg)) {
                                    Toast.makeText(SendApplicationMessActivity.this, "该老师不存在！", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if ("3".equals(msg)) {
                                    Toast.makeText(SendApplicationMessActivity.this, "其他现象出现了！", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    });
        }

    }
}
