/*
 * Lets a student choose whether their task board is private or public, and saves that choice to
 * the server. onCreate binds the views and listeners, then initStatus fetches the current setting
 * asynchronously into the access field, and notifyUI shows a check mark on the matching row.
 * Tapping a row overwrites access locally, and confirm posts it through updateStatus. The Activity
 * closes only when the server reports success. access stays null until either the fetch answers or
 * the user taps a row.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PermissionSetting";

    private RelativeLayout rl_access_private, rl_access_public;
    private ImageView iv_access_private, iv_access_public;
    private TextView tv_confirm, tv_cancel;

    /**
     * These are the codes sent as the access parameter; the fetch maps its msg "0" and "1" onto
     * the same two values.
     */
    private static final String ACCESS_PRIVATE = "0";
    private static final String ACCESS_PUBLIC = "1";

    /**
     * Holds ACCESS_PRIVATE, ACCESS_PUBLIC or null. It is both the displayed state and the value
     * submitted, and it is written from the network callback as well as from taps.
     */
    private String access;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_permission_setting);
        setupView();
        setListeners();
        // Runs after setupView, so the response callback finds the check-mark views already
        // assigned.
        initStatus();
    }

    private void setupView() {
        rl_access_private = (RelativeLayout) findViewById(R.id.rl_access_private);
        rl_access_public = (RelativeLayout) findViewById(R.id.rl_access_public);
        iv_access_private = (ImageView) findViewById(R.id.iv_access_private);
        iv_access_public = (ImageView) findViewById(R.id.iv_access_public);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void setListeners() {
        rl_access_public.setOnClickListener(this);
        rl_access_private.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void initStatus() {
        String studentId = PreferenceUtil.getString(this, "user_id");
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_STUDENT_ACCESS)
                .addParams("s_id", studentId)
                .build()
                .execute(new ResultStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure access is not set and no toast is shown; the user can still
                        // pick a row and confirm.
                        LogUtils.e(TAG, "Failed to get data for", e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            String msg = resultObj.getString("msg");
                            // msg "0" means private and "1" means public, while "-1" (no such
                            // student) falls back to public with a toast. Any other msg leaves
                            // access as it was. A fetch that is answered after the user tapped a
                            // row replaces that choice.
                            if ("0".equals(msg)) {
                                access = ACCESS_PRIVATE;
                                LogUtils.d(TAG, "获取学生状态成功！" + access);
                            } else if ("1".equals(msg)) {
                                access = ACCESS_PUBLIC;
                                LogUtils.d(TAG, "获取学生状态成功！" + access);
                            } else if ("-1".equals(msg)) {
                                access = ACCESS_PUBLIC;
                                Toast.makeText(PermissionSettingActivity.this, "该学生不存在！", Toast.LENGTH_SHORT).show();
                            }
                            // Called for every parsed reply; while access is still null it changes
                            // nothing.
                            notifyUI();
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
    }

    private void updateStatus() {
        String studentId = PreferenceUtil.getString(this, "user_id");
        // Sends the "user_id" preference value as s_id together with the current access code.
        OkHttpUtils
                .post()
                .url(Constant.URL.SET_STUDENT_ACCESS)
                .addParams("s_id", studentId)
                .addParams("access", access)
                .build()
                .execute(new ResultStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "Failed to set data for", e);
                        Toast.makeText(PermissionSettingActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            String msg = resultObj.getString("msg");
                            // Only msg "0" closes the screen. "1" or an unparsable body shows a
                            // failure toast and keeps the screen open for another try, and any
                            // other msg gives no feedback.
                            if ("0".equals(msg)) {
                                Toast.makeText(PermissionSettingActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("1".equals(msg)) {
                                Toast.makeText(PermissionSettingActivity.this, "修改失败!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PermissionSettingActivity.this, "修改失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                // 状态未取到且未选择时 access 为空，不提交
                if (access != null) {
                    updateStatus();
                }
                break;
            case R.id.rl_access_private:
                // Only the local field and the icons change here; nothing reaches the server until
                // confirm.
                access = ACCESS_PRIVATE;
                Toast.makeText(this, "任务板只有老师可以查看", Toast.LENGTH_SHORT).show();
                notifyUI();
                break;
            case R.id.rl_access_public:
                access = ACCESS_PUBLIC;
                Toast.makeText(this, "任务板公开给所有老师及其学生", Toast.LENGTH_SHORT).show();
                notifyUI();
                break;
        }
    }

    /**
     * Shows exactly one check mark for a known code; for null or an unknown value neither icon is
     * touched, so the layout's initial visibility remains.
     */
    private void notifyUI() {
        if (ACCESS_PRIVATE.equals(access)) {
            iv_access_private.setVisibility(View.VISIBLE);
            iv_access_public.setVisibility(View.GONE);
        } else if (ACCESS_PUBLIC.equals(access)) {
            iv_access_private.setVisibility(View.GONE);
            iv_access_public.setVisibility(View.VISIBLE);
        }
    }
}
