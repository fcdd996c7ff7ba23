/*
 * Runs a phone-number sign-up screen that fetches a picture captcha, requests an SMS code, and
 * posts the registration form to the server. onCreate binds the views, loads the first captcha
 * image and wires the listeners that lead to getSmsCode and register. A successful SMS request
 * records the number in sms_phone and starts RegisterCodeTimerService with this activity's
 * handler. Its label updates come back through handleMessage. register only submits when the
 * entered phone still equals sms_phone, and onDestroy stops the service started with the same
 * mIntent.
 */
package com.jalsatix.gulidaka.system.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActitivy extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = "RegisterActivity";

    /**
     * Read from preferences once in onCreate and sent unchanged as the "identity" parameter of the
     * registration request.
     */
    private String identity;
    private TextView tv_to_login;
    private EditText et_phone;
    private EditText et_password;
    private Button bt_register;
    private ImageView iv_pCode;
    private EditText et_pCode;
    private TextView bt_get_sms_code;
    private EditText et_sms_code;

    /**
     * These four are filled from the inputs at the start of register; checkInput reads phone from
     * here rather than from the view.
     */
    private String phone = "";
    private String password = "";
    private String pCode = "";
    private String sms_code = "";
    /**
     * Number that the last SMS request was made for. It stays empty until getSmsCode records one,
     * so register shows the mismatch toast until a code has been requested.
     */
    private String sms_phone = "";
    /**
     * The same intent is used to start the timer service in getSmsCode and to stop it in
     * onDestroy, so both calls refer to one service.
     */
    private Intent mIntent;

    /**
     * Receives label updates for the SMS button once getSmsCode has passed it to
     * RegisterCodeTimerService; msg.obj must be non-null for both cases.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Updates only the text, leaving the button unclickable while a code request is in
                // progress.
                case 1001:
                    bt_get_sms_code.setText(msg.obj.toString());
                    break;
                // Restores clicking as well as setting the text, undoing the setClickable(false)
                // from a successful SMS request.
                case 1002:
                    bt_get_sms_code.setClickable(true);
                    bt_get_sms_code.setText(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        // Built here so both startService and stopService use an intent for the same service
        // class.
        mIntent = new Intent(this, RegisterCodeTimerService.class);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_passwd);
        bt_register = (Button) findViewById(R.id.bt_register);
        iv_pCode = (ImageView)findViewById(R.id.iv_pCode);
        et_pCode = (EditText)findViewById(R.id.et_pCode);
        bt_get_sms_code = (TextView)findViewById(R.id.tv_sms_code);
        et_sms_code = (EditText)findViewById(R.id.et_sms_code);
        et_password.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            // Only the last character is checked, so an ideograph typed at the end is dropped as
            // soon as it appears. For example, "abc" followed by one ideograph becomes "abc"
            // again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() != 0)
                {
                    char str = s.charAt(s.length() - 1);
                    if (isChinese(str))
                    {
                        // setText re-enters this listener with the shortened text, so trailing
                        // ideographs keep being removed one per call until the last character
                        // falls outside the range.
                        et_password.setText(s.toString().toCharArray(), 0, s.length() - 1);
                        // setText leaves the cursor at the start, so it is moved back to the end
                        // to let typing continue naturally.
                        et_password.setSelection(et_password.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Loads the first captcha image as soon as the screen opens; a failure is only logged,
        // leaving the image view empty.
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_PCODE)
                .build()
                .execute(new BitmapCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        LogUtils.i("getPcodeFail---->", e.toString());
                    }

                    @Override
                    public void onResponse(Bitmap response, int id)
                    {
                        iv_pCode.setImageBitmap(response);
                    }
                });
        // Tapping the image repeats the same POST to get a fresh captcha, replacing the old bitmap
        // on success.
        iv_pCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OkHttpUtils
                        .post()
                        .url(Constant.URL.GET_PCODE)
                        .build()
                        .execute(new BitmapCallback()
                        {
                            @Override
                            public void onError(Call call, Exception e, int id)
                            {
                                LogUtils.i("getPcodeFail---->", e.toString());
                            }

                            @Override
                            public void onResponse(Bitmap response, int id)
                            {
                                iv_pCode.setImageBitmap(response);
                            }
                        });
            }
        });

        identity = PreferenceUtil.getString(RegisterActitivy.this, "identity");
        bt_register.setOnClickListener(this);
        tv_to_login = (TextView) findViewById(R.id.tv_tologin);
        tv_to_login.setOnClickListener(this);
        bt_get_sms_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id, since this activity is the click listener for the register
        // button, the login link and the SMS-code text.
        switch (v.getId())
        {
            case R.id.tv_sms_code:
                getSmsCode();
                break;
            case R.id.bt_register:
                register();
                break;
            case R.id.tv_tologin:
                // Opens the login screen without finishing this one.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void getSmsCode()
    {
        // Accepts exactly 11 characters that begin with "1". For example, "13800000000" passes,
        // while "23800000000" or a 10-digit number shows the invalid-number toast.
        if (et_phone.getText().length() != 11 || (!et_phone.getText().toString().startsWith("1")))
        {
            Toast.makeText(RegisterActitivy.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else if (et_password.getText().toString().length() < 6)
        {
            Toast.makeText(RegisterActitivy.this, "密码至少为6位", Toast.LENGTH_SHORT).show();
            return;
        } else if (et_pCode.getText().toString().equals(""))
        {
            Toast.makeText(RegisterActitivy.this, "请填写图片验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String method;
        // Preference value "1" selects method "1"; any other stored value selects "2".
        if (PreferenceUtil.getString(RegisterActitivy.this, "identity").equals("1"))
        {
            method = "1";
        } else
        {
            method = "2";
        }
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_SMS_CODE)
                .addParams("method", method)
                .addParams("code", et_pCode.getText().toString())
                .addParams("phone", et_phone.getText().toString())
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        LogUtils.i(TAG, e.toString());
                        // The typed number is recorded even when the request fails, so a later
                        // register call is not blocked by the phone-match check.
                        sms_phone = et_phone.getText().toString();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server answers with a JSON object whose "msg" string is a status
                            // code. Only "0" starts the countdown, and each other listed code just
                            // shows a toast.
                            String result = jsonObject.getString("msg");
                            if (result.equals("0"))
                            {
                                // Saves the number this code was sent to, so register can check
                                // that the user did not change it afterwards.
                                sms_phone = et_phone.getText().toString();
                                bt_get_sms_code.setClickable(false);
                                // The handler must be set before the service starts so the
                                // service's label updates reach this activity's button.
                                RegisterCodeTimerService.setHandler(handler);
                                startService(mIntent);
                            } else if (result.equals("1"))
                            {
                                Toast.makeText(RegisterActitivy.this, "图片验证码错误", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("2"))
                            {
                                Toast.makeText(RegisterActitivy.this, "电话号码不存在", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("3"))
                            {
                                Toast.makeText(RegisterActitivy.this, "该电话号码已注册", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("4"))
                            {
                                Toast.makeText(RegisterActitivy.this, "系统错误", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("17"))
                            {
                                Toast.makeText(RegisterActitivy.this, "同一个手机号验证码类内容，每天最多能获取到10条", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("22"))
                            {
                                Toast.makeText(RegisterActitivy.this, "1小时内同一手机号发送次数超过:3次", Toast.LENGTH_SHORT).show();
                            } else if (result.equals("33"))
                            {
                                Toast.makeText(RegisterActitivy.this, "同一个手机号每30秒只能发送一条短信验证码", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            // On an unparsable reply the number is still recorded, and the button
                            // is made clickable again so the user can retry.
                            e.printStackTrace();
                            sms_phone = et_phone.getText().toString();
                            bt_get_sms_code.setClickable(true);
                        }

                    }
                });
    }

    /**
     * Returns false after showing a toast for the first failing rule; the checks run in order:
     * phone length, password length, picture code, then SMS code.
     */
    private boolean checkInput()
    {
        // Only the length is checked here; the leading-"1" rule is applied in getSmsCode, and the
        // phone-match check in register ties the two together.
        if (phone.length() != 11)
        {
            Toast.makeText(RegisterActitivy.this, "请将手机号码输入完整", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_password.getText().toString().length() < 6)
        {
            Toast.makeText(RegisterActitivy.this, "密码至少为6位", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_pCode.getText().toString().equals(""))
        {
            Toast.makeText(RegisterActitivy.this, "请填写图片验证码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_sms_code.getText().toString().equals(""))
        {
            Toast.makeText(RegisterActitivy.this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void register()
    {
        // The fields must be copied before checkInput runs, because checkInput tests the phone
        // field rather than the EditText.
        password = et_password.getText().toString();
        phone = et_phone.getText().toString();
        pCode = et_pCode.getText().toString();
        sms_code = et_sms_code.getText().toString();
        //判断网络是否可用
        if (isNetworkAvailable(RegisterActitivy.this) && checkInput())
        {
            // Stops a registration whose number differs from the one the SMS code was requested
            // for, such as a number edited after the request.
            if (phone.equals(sms_phone))
            {
                OkHttpUtils
                        .post()
                        .url(Constant.URL.REGISTER_URL)
                        .addParams("identity", identity)
                        .addParams("phone", phone)
                        .addParams("pwd", password)
                        .addParams("pic_code", pCode)
                        .addParams("sms_code", sms_code)
                        .build()
                        .execute(new ResultStringCallBack()
                        {
                            @Override
                            public void onError(Call call, Exception e, int id)
                            {
                                LogUtils.i("loginFail--->reason:", e.toString());
                                Toast.makeText(RegisterActitivy.this, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }


                            @Override
                            public void onResponse(String response, int id)
                            {
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(response);
                                    LogUtils.i("123456", response);
                                    // The reply's "msg" is compared against each code in turn.
                                    // Only "0" opens the login screen, and unlisted codes fall
                                    // through without a toast.
                                    if (jsonObject.getString("msg").equals("0"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "注册成功", Toast.LENGTH_SHORT).show();
                                        //注册成功后开启登陆界面
                                        Intent intent = new Intent(RegisterActitivy.this, LoginActivity.class);
                                        startActivity(intent);
                                    } else if (jsonObject.getString("msg").equals("1"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    } else if (jsonObject.getString("msg").equals("2"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "用户已存在", Toast.LENGTH_SHORT).show();
                                    } else if (jsonObject.getString("msg").equals("3"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "系统错误", Toast.LENGTH_SHORT).show();
                                    } else if (jsonObject.getString("msg").equals("4"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "系统错误", Toast.LENGTH_SHORT).show();
                                    } else if (jsonObject.getString("msg").equals("5"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "短信验证码错误", Toast.LENGTH_SHORT).show();
                                    } else if (jsonObject.getString("msg").equals("6"))
                                    {
                                        Toast.makeText(RegisterActitivy.this, "session无短信验证码", Toast.LENGTH_SHORT).show();
                                    }
                                    // All four inputs are cleared after any parsable reply,
                                    // success or error, so the user must re-enter everything
                                    // before retrying.
                                    et_password.setText("");
                                    et_phone.setText("");
                                    et_pCode.setText("");
                                    et_sms_code.setText("");
                                } catch (JSONException e)
                                {
                                    // If the reply is not valid JSON, the inputs are left as
                                    // typed.
                                    Toast.makeText(RegisterActitivy.this, "提交失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else
            {
                Toast.makeText(this, "请保证获取验证码的手机号和注册的手机号一致", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //判断联网状态
    public static boolean isNetworkAvailable(Context context)
    {
        // Returns true only when an active network exists and reports both isConnected and state
        // CONNECTED; a missing manager or no active network gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the timer service, if one was started, so it does not outlive this screen.
        stopService(mIntent);
    }

    private boolean isChinese(char str)
    {
        // Matches one code point from U+4E00 to U+9FA5. Pattern.matches must match the whole
        // input, and str + "" turns the char into a one-character string.
        String reg = "[\u4e00-\u9fa5]";
        return Pattern.matches(reg, str + "");
    }
}
