/*
 * Lets a student mark a task's difficulty as easy or hard, starting from the task id and current
 * level passed as Intent extras. notifyUI shows the check image matching self_level, and each
 * level-row tap updates self_level and sets isChanged before redrawing. Confirm goes to
 * sendMessage. If the level changed, it is posted to the server, and on success a SelfLevelEvent
 * with the level goes out through EventBus before the screen closes. With no change, that event is
 * posted at once without any request.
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
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.SelfLevelEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfCommentDiffActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelfCommentDiffActivity";

    /**
     * These level codes are sent to the server and compared in notifyUI. The row taps can only set
     * EASY or HARD; NONE can only arrive through the incoming self_level extra.
     */
    private static final String SELF_LEVEL_NONE = "0";
    private static final String SELF_LEVEL_EASY = "1";
    private static final String SELF_LEVEL_HARD = "2";

    private TextView tv_cancel;
    private TextView tv_confirm;
    private RelativeLayout rl_self_level_hard;
    private RelativeLayout rl_self_level_easy;
    private ImageView iv_self_level_hard;
    private ImageView iv_self_level_easy;
    private String task_id;
    private String self_level;
    /**
     * Set by any level-row tap, even one that picks the level already shown, and in that case the
     * request is still sent.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before the layout is set. setupView has to run before setListeners
        // and initData, because both use the views it looks up.
        task_id = getIntent().getStringExtra("task_id");
        self_level = getIntent().getStringExtra("self_level");
        setContentView(R.layout.student_activity_self_comment_diff);
        setupView();
        setListeners();
        initData();
    }

    private void setupView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        rl_self_level_hard = (RelativeLayout) findViewById(R.id.rl_self_level_hard);
        rl_self_level_easy = (RelativeLayout) findViewById(R.id.rl_self_level_easy);
        iv_self_level_hard = (ImageView) findViewById(R.id.iv_self_level_hard);
        iv_self_level_easy = (ImageView) findViewById(R.id.iv_self_level_easy);
    }

    private void setListeners() {
        rl_self_level_hard.setOnClickListener(this);
        rl_self_level_easy.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
         notifyUI();
    }

    /**
     * At most one check image ends up visible. A self_level that is null or none of the three
     * codes leaves both images as the layout declared them.
     */
    private void notifyUI() {
        if (SELF_LEVEL_EASY.equals(self_level)) {
            iv_self_level_easy.setVisibility(View.VISIBLE);
            iv_self_level_hard.setVisibility(View.GONE);
        } else if (SELF_LEVEL_HARD.equals(self_level)) {
            iv_self_level_easy.setVisibility(View.GONE);
            iv_self_level_hard.setVisibility(View.VISIBLE);
        } else if (SELF_LEVEL_NONE.equals(self_level)) {
            iv_self_level_easy.setVisibility(View.GONE);
            iv_self_level_hard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Cancel closes without posting a SelfLevelEvent, so subscribers never hear of any
                // selection made here.
                finish();
                break;
            case R.id.tv_confirm:
                sendMessage();
                break;
            case R.id.rl_self_level_hard:
                self_level = SELF_LEVEL_HARD;
                isChanged = true;
                notifyUI();
                break;
            case R.id.rl_self_level_easy:
                self_level = SELF_LEVEL_EASY;
                isChanged = true;
                notifyUI();
                break;
        }
    }

    private void sendMessage() {
        if (isChanged) {
            // The student id comes from the stored user_id preference and is sent as s_id together
            // with the task id and the chosen level code.
            String studentId = PreferenceUtil.getString(this, "user_id");
            OkHttpUtils.post().
                    url(Constant.URL.SET_STUDENT_TASK_SELF_LEVEL)
                    .addParams("task_id", task_id)
                    .addParams("s_id", studentId)
                    .addParams("level", self_level)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a network failure only a toast is shown, and the activity stays
                            // open so the student can confirm again.
                            LogUtils.d(TAG, "Failed to get data for ", e);
                            Toast.makeText(SelfCommentDiffActivity.this, "自评任务难度失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // msg "0" is success: the new level is broadcast and the screen
                                // closes. msg "1" shows a failure toast and leaves the screen
                                // open. Any other msg value, or a body without a msg string, gives
                                // no feedback, and a JSON error is only printed.
                                if ("0".equals(msg)) {
                                    Toast.makeText(SelfCommentDiffActivity.this, "自评任务难度成功", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new SelfLevelEvent(self_level));
                                    finish();
                                } else if ("1".equals(msg)) {
                                    Toast.makeText(SelfCommentDiffActivity.this, "自评任务难度失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Nothing is sent here, yet the event still carries the unchanged level, so
            // subscribers get the same notification as after a successful save.
            Toast.makeText(this, "自评任务难度成功! 您没有做出修改", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new SelfLevelEvent(self_level));
            finish();
        }
    }
}
