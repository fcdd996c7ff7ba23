/*
 * Lets a teacher score one completion record in half-star units and then add or delete a comment
 * on it. Saving runs as a chain of callbacks: the score post must answer msg "0" before
 * saveComment runs, and any comment post must also answer "0" before finishGrading sends a
 * TaskPadUpdateEvent and closes the screen. The event carries the comment marker, the score and
 * the holderPosition that was received. Any other msg shows a toast and keeps the screen open;
 * network errors and bad JSON are only logged, so the user sees no message.
 */
package com.jalsatix.gulidaka.system.teacher.taskPad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.TaskPadUpdateEvent;
import com.jalsatix.gulidaka.system.ui.StarRatingView;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师给一条完成记录评分、写评语或删除评语
 * 接收的参数：taskResId(完成记录id)、holderPosition(列表中的位置，原样带回)
 * 保存：先 editResultTchScore，再按需 editResultTchComment / deleteResultTchComment，
 * 然后发送 TaskPadUpdateEvent 更新足迹列表
 */
public class TeacherGradingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TeacherGradingActivity";
    //评语未改变
    private static final String COMMENT_UNCHANGED = "nothing";
    //评语已删除(列表把"null"当作没有评语)
    private static final String COMMENT_DELETED = "null";
    private TextView tv_cancel, tv_score;
    private StarRatingView srv_teacher_score;
    private EditText et_comment;
    private CheckBox cb_delete_comment;
    private Button bt_save;
    private String taskResId;
    private int holderPosition;
    /**
     * Starts at 0 and changes only through the star listener, so saving without touching the stars
     * sends "0".
     */
    private int score = 0;//半颗星为单位，0-10

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_grading);
        taskResId = getIntent().getStringExtra("taskResId");
        // Defaults to -1 when the extra is missing; the value is only passed back unchanged in the
        // event.
        holderPosition = getIntent().getIntExtra("holderPosition", -1);
        init();
    }

    private void init() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_score = (TextView) findViewById(R.id.tv_score);
        srv_teacher_score = (StarRatingView) findViewById(R.id.srv_teacher_score);
        et_comment = (EditText) findViewById(R.id.et_comment);
        cb_delete_comment = (CheckBox) findViewById(R.id.cb_delete_comment);
        bt_save = (Button) findViewById(R.id.bt_save);

        tv_cancel.setOnClickListener(this);
        bt_save.setOnClickListener(this);

        srv_teacher_score.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int rate) {
                score = rate;
                // Half-star units become stars here: rate 7 shows "3.5分", and rate 8 shows "4.0分"
                // because dividing by 2.0 gives a double.
                tv_score.setText(rate / 2.0 + "分");
            }
        });

        //选择删除评语时不能再输入评语
        cb_delete_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clearing the text means that unchecking the box later brings back an empty
                    // field, not the earlier text.
                    et_comment.setText("");
                }
                et_comment.setEnabled(!isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.bt_save:
                // Nothing here disables bt_save while a request is running, so each tap starts its
                // own score-then-comment chain.
                saveScore();
                break;
        }
    }

    //保存分数，成功后再处理评语
    private void saveScore() {
        // The score goes out as half-star units, e.g. 7 is sent as "7"; t_id is the "user_id"
        // value read from preferences.
        OkHttpUtils.post()
                .url(Constant.URL.SET_RESULT_TEACHER_SCORE)
                .addParams("id", taskResId)
                .addParams("t_id", PreferenceUtil.getString(this, "user_id"))
                .addParams("score", String.valueOf(score))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "score:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(TAG, "score:" + response);
                        try {
                            String msg = new JSONObject(response).getString("msg");
                            if (msg.equals("0")) {
                                // The comment step runs only after the score has been accepted, so
                                // a refused score never changes the comment.
                                saveComment();
                            } else if (msg.equals("1")) {
                                Toast.makeText(TeacherGradingActivity.this, "对不起您没有评分的权限", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TeacherGradingActivity.this, "由于系统原因评分失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void saveComment() {
        // The branches below run in a fixed order: a checked delete box wins over any text;
        // otherwise trimmed non-empty text is sent (e.g. "  good " sends "good"); a blank field
        // skips the comment request and finishes with COMMENT_UNCHANGED.
        String comment = et_comment.getText().toString().trim();
        if (cb_delete_comment.isChecked()) {
            // Passing a null comment leaves out the comment parameter, and the list receives
            // COMMENT_DELETED.
            sendComment(Constant.URL.DEL_RESULT_TEACHER_COMMENT, null, COMMENT_DELETED);
        } else if (comment.length() > 0) {
            sendComment(Constant.URL.SEND_RESULT_TEACHER_COMMENT, comment, comment);
        } else {
            finishGrading(COMMENT_UNCHANGED);
        }
    }

    /**
     * 发送或删除评语(comment为null时不带comment参数)，成功后把newComment带回列表
     */
    private void sendComment(String url, String comment, final String newComment) {
        PostFormBuilder builder = OkHttpUtils.post()
                .url(url)
                .addParams("id", taskResId)
                .addParams("t_id", PreferenceUtil.getString(this, "user_id"));
        // Adding the parameter only when it is non-null keeps the delete request down to id and
        // t_id.
        if (comment != null) {
            builder.addParams("comment", comment);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(TAG, "comment:" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.d(TAG, "comment:" + response);
                try {
                    String msg = new JSONObject(response).getString("msg");
                    if (msg.equals("0")) {
                        // newComment is final so that this anonymous callback can read it.
                        finishGrading(newComment);
                    } else if (msg.equals("1")) {
                        Toast.makeText(TeacherGradingActivity.this, "对不起您没有评论的权限", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TeacherGradingActivity.this, "由于系统原因评论失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reached only after the score has succeeded, and after the comment request as well when one
     * was made, so the event always carries the score that was just saved.
     */
    private void finishGrading(String comment) {
        Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new TaskPadUpdateEvent(comment, score, holderPosition));
        finish();
    }
}
