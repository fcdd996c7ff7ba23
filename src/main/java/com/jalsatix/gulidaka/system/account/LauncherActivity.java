/*
 * Chooses the entry screen. When saved preferences show is_login "1" and a non-empty user_id, it
 * opens the teacher or student main screen according to the saved identity and closes itself.
 * Otherwise it shows two buttons; each stores the chosen identity ("1" teacher, "2" student) and
 * opens the login screen. It stays registered on EventBus until destroyed, so the login screen can
 * close it with a LauncherFinishEvent after a successful login.
 */
package com.jalsatix.gulidaka.system.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.event.LauncherFinishEvent;
import com.jalsatix.gulidaka.system.main.StudentMainActivity;
import com.jalsatix.gulidaka.system.main.TeacherMainActivity;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import de.greenrobot.event.EventBus;

/**
 * 启动界面：已登录则直接进入主界面，否则选择身份后进入登录界面
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LauncherActivity";

    private Button bt_teacher;
    private Button bt_student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early return, so the unregister in onDestroy always has a matching
        // registration, even on the path that finishes at once.
        EventBus.getDefault().register(this);
        String isLogin = PreferenceUtil.getString(this, "is_login");
        String userId = PreferenceUtil.getString(this, "user_id");
        // Both checks must pass. A user_id saved as an empty string counts as logged out even when
        // is_login is "1".
        if ("1".equals(isLogin) && !"".equals(userId)) {
            String identity = PreferenceUtil.getString(this, "identity");
            LogUtils.d(TAG, "已登录，identity:" + identity);
            Intent mainIntent;
            // Any identity other than "1", including an empty one, leads to the student screen.
            if ("1".equals(identity)) {
                mainIntent = new Intent(this, TeacherMainActivity.class);
            } else {
                mainIntent = new Intent(this, StudentMainActivity.class);
            }
            startActivity(mainIntent);
            finish();
            // Returning here skips inflating the layout, so the button fields stay null on this
            // path.
            return;
        }
        setContentView(R.layout.activity_launcher);
        bt_teacher = (Button) findViewById(R.id.bt_launcher_teacher);
        bt_student = (Button) findViewById(R.id.bt_launcher_student);
        bt_teacher.setOnClickListener(this);
        bt_student.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_launcher_teacher:
                PreferenceUtil.setString(this, "identity", "1");
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.bt_launcher_student:
                PreferenceUtil.setString(this, "identity", "2");
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    //登录成功后关闭启动界面
    public void onEventMainThread(LauncherFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
