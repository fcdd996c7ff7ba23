/*
 * Logs a user in with phone and password under the identity the launcher stored. On a reply with
 * msg "0" it saves user_id, identity and is_login "1", which are the keys the launcher reads to
 * skip login on the next start. It then opens the main screen for that identity, posts a
 * LauncherFinishEvent so the launcher closes, and finishes itself. Other msg codes and network
 * errors only show a toast. A separate link opens registration.
 */
package com.jalsatix.gulidaka.system.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.LauncherFinishEvent;
import com.jalsatix.gulidaka.system.main.StudentMainActivity;
import com.jalsatix.gulidaka.system.main.TeacherMainActivity;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面，身份已在启动界面选择
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    private String identity;
    private TextView tv_identity;
    private EditText et_phone;
    private EditText et_password;
    private Button bt_login;
    private TextView tv_to_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read once when the screen is created; login() sends this copy.
        identity = PreferenceUtil.getString(this, "identity");
        tv_identity = (TextView) findViewById(R.id.tv_login_identity);
        et_phone = (EditText) findViewById(R.id.et_login_phone);
        et_password = (EditText) findViewById(R.id.et_login_password);
        bt_login = (Button) findViewById(R.id.bt_login);
        tv_to_register = (TextView) findViewById(R.id.tv_to_register);
        // Any value other than "1" is labelled as student login, which matches the launcher's
        // routing.
        if ("1".equals(identity)) {
            tv_identity.setText("老师登录");
        } else {
            tv_identity.setText("学生登录");
        }
        bt_login.setOnClickListener(this);
        tv_to_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_to_register:
                startActivity(new Intent(this, RegisterActitivy.class));
                break;
        }
    }

    private void login() {
        // The phone is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces are part of it. Empty fields are not checked locally; the server reports that
        // case with msg "3".
        OkHttpUtils
                .post()
                .url(Constant.URL.LOGIN_URL)
                .addParams("identity", identity)
                .addParams("phone", et_phone.getText().toString().trim())
                .addParams("pwd", et_password.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "login error:" + e.toString());
                        Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // Reply codes: "0" success, "1" phone not registered, "2" wrong
                            // password, "3" phone or password missing. Any other code does nothing
                            // visible.
                            if ("0".equals(msg)) {
                                PreferenceUtil.setString(LoginActivity.this, "user_id", jsonObject.getString("user_id"));
                                // The identity is saved again, so the stored value matches the
                                // account that actually logged in.
                                PreferenceUtil.setString(LoginActivity.this, "identity", identity);
                                PreferenceUtil.setString(LoginActivity.this, "is_login", "1");
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                Intent mainIntent;
                                if ("1".equals(identity)) {
                                    mainIntent = new Intent(LoginActivity.this, TeacherMainActivity.class);
                                } else {
                                    mainIntent = new Intent(LoginActivity.this, StudentMainActivity.class);
                                }
                                startActivity(mainIntent);
                                // Posted after starting the main screen and before finishing, so
                                // neither the launcher nor this screen is left under the main
                                // screen.
                                EventBus.getDefault().post(new LauncherFinishEvent());
                                finish();
                            } else if ("1".equals(msg)) {
                                Toast.makeText(LoginActivity.this, "该手机号未注册", Toast.LENGTH_SHORT).show();
                            } else if ("2".equals(msg)) {
                                Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                            } else if ("3".equals(msg)) {
                                Toast.makeText(LoginActivity.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
