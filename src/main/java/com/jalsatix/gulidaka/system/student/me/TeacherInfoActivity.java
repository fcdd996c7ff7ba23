/*
 * Loads one teacher's profile from the server by id and fills the screen with it. The student can
 * view that teacher's tasks, open the full-size avatar, or remove the teacher through a bottom
 * popup followed by a confirmation dialog. The profile request runs once from onCreate. Its
 * success callback stores head_url, which the avatar click depends on, and hands a TeacherInfo to
 * updateUI. A confirmed deletion posts a TeacherManagementEvent carrying the list index received
 * in the intent, so the list screen can update its rows, and then this screen closes.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.TeacherManagementEvent;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;
import com.jalsatix.gulidaka.system.utils.DateUtils;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师信息页
 */
public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_teacher_signature;
    private TextView tv_teacher_name;
    private TextView tv_teacher_phone_number;
    private TextView tv_teacher_birthday;
    private TextView tv_teacher_info;

    private Button bt_view_task;
    private ImageView iv_back;
    private ImageView iv_teacher_background;
    private ImageView iv_teacher_head;
    private ImageView iv_teacher_gender;
    private ImageView iv_more;
    private RelativeLayout rl_more;

    /**
     * Sent as t_id by both the profile and delete requests, and passed on to the task screen.
     */
    private String teacher_id;
    /**
     * Stays null until the profile response succeeds, so avatar taps before then are ignored.
     */
    private String head_url;
    private int index; //要删除的老师在老师list中的index

    private static final String TAG ="TeacherInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_activity_teacher_info);
        teacher_id = getIntent().getStringExtra("teacher_id");
        // Defaults to -1 when the caller sent no index. The list screen treats a negative index as
        // a request to reload the whole list instead of removing a single row.
        index = getIntent().getIntExtra("index", -1);
        LogUtils.d(TAG, "INDEX: "+ index);
        // The views must be bound before the request starts, because its callback writes into them
        // through updateUI.
        initViews();
        initTeacherInfo();
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_view_task = (Button) findViewById(R.id.bt_view_task);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);

        iv_teacher_background = (ImageView) findViewById(R.id.iv_teacher_background);
        iv_teacher_head = (ImageView) findViewById(R.id.iv_teacher_head);
        tv_teacher_signature = (TextView) findViewById(R.id.tv_teacher_signature);
        iv_teacher_gender = (ImageView) findViewById(R.id.iv_teacher_gender);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_teacher_phone_number = (TextView) findViewById(R.id.tv_teacher_phone_number);
        tv_teacher_birthday = (TextView) findViewById(R.id.tv_teacher_birthday);
        tv_teacher_info = (TextView) findViewById(R.id.tv_teacher_info);

        bt_view_task.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_teacher_head.setOnClickListener(this);
        rl_more.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_more:
                showPopUpWindow();
                break;
            case R.id.bt_view_task:
                intent = new Intent(this, ViewTeacherTaskActivity.class);
                intent.putExtra("teacher_id", teacher_id);
                startActivity(intent);
                break;
            case R.id.iv_teacher_head:
                if (head_url != null) {
                    Bundle bundle = new Bundle();
                    // Every thumbnail folder segment in the path is replaced by the original
                    // folder, so the viewer loads the full-size image.
                    String photoUrl = head_url.replace(Constant.CODE.FOLDER_THUMBNAIL, Constant.CODE.FOLDER_ORIGINAL);
                    bundle.putString("photo_url", photoUrl);
                    intent = new Intent(this, ImageViewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求老师信息并刷新UI
     */
    private void initTeacherInfo() {
        // Posts t_id and expects JSON with a msg field. "0" means tchInfo holds the profile, "1"
        // shows a failure toast, and any other msg is ignored. A network error is only logged.
        OkHttpUtils.post()
                .url(Constant.URL.GET_TEACHER_INFO)
                .addParams("t_id", teacher_id)
                .build()
                .execute(new ResultStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("Teacher info failed ", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.d(TAG, response);
                            // getString throws JSONException when a key is missing. The catch
                            // below only prints it, so the screen stays unfilled.
                            String msg = jsonObject.getString("msg");
                            if ("0".equals(msg)) {
                                JSONObject data = jsonObject.getJSONObject("tchInfo");
                                TeacherInfo teacherInfo = new TeacherInfo();
                                teacherInfo.setName(data.getString("t_name"));
                                // Kept in the field for the avatar tap as well as in TeacherInfo
                                // for updateUI.
                                head_url = data.getString("head_logo");
                                teacherInfo.setHead_url(data.getString("head_logo"));
                                teacherInfo.setGender(data.getString("gender"));
                                teacherInfo.setBirthday(data.getString("birthday"));
                                teacherInfo.setSignature(data.getString("signature"));
                                teacherInfo.setInfo(data.getString("info"));
                                teacherInfo.setPhone(data.getString("phone"));
                                teacherInfo.setBackground_url(data.getString("home_pic"));

                                updateUI(teacherInfo);
                                LogUtils.d(TAG, "获取老师信息成功！");
                            } else if ("1".equals(msg)) {
                                Toast.makeText(TeacherInfoActivity.this, "获取老师信息失败！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 弹出删除老师的popUpWindow
     */
    private void showPopUpWindow() {
        // 获取自定义布局文件popupwindow_delete_teacher.xml的视图
        final View contentView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_delete_teacher, null,
                false);
        // 创建PopupWindow实例,宽度占满,高度自适应
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup fills the width, wraps its height and takes focus. Setting a background
        // drawable is what older PopupWindow versions need before an outside touch or the back key
        // will dismiss it.
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the whole activity window to 0.6 alpha while the popup is visible.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        LogUtils.d(TAG, "alpha :" + lp.alpha);
        // Every dismissal path runs this listener: the dialog's confirm, the dialog's cancel, the
        // popup's cancel button, or an outside touch. Each of these restores full opacity.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // 自定义view添加点击事件
        Button bt_delete_teacher = (Button) contentView
                .findViewById(R.id.bt_delete_teacher);
        Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        bt_delete_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is asynchronous, and the popup is dismissed right after it
                // starts without waiting for the server's answer. The screen only closes later, on
                // success.
                new AlertDialog.Builder(TeacherInfoActivity.this)
                        .setMessage("您确定要删除该老师？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                LogUtils.d(TAG, "D 确定");
                                deleteTeacher();
                                mPopWindow.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d(TAG, "D 取消");
                        mPopWindow.dismiss();
                    }
                }).show();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        View rootview = LayoutInflater.from(this).inflate(
                R.layout.student_activity_teacher_info, null);
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom edge across the full
        // width.
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 删除老师
     */
    private void deleteTeacher() {
        // Nothing is sent without a teacher id. The student id is read from preferences under
        // "user_id".
        if (teacher_id != null) {
            String studentId = PreferenceUtil.getString(this, "user_id");
            OkHttpUtils.post()
                    .url(Constant.URL.STUDENT_DELETE_TEACHER)
                    .addParams("s_id", studentId)
                    .addParams("t_id", teacher_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e(TAG, "failed to get data: " + e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // Type 1 marks a deletion. The index travels as a decimal string,
                                // for example index 2 becomes "2", which the list screen parses
                                // back to an int. A missing index arrives as "-1".
                                if ("0".equals(msg)) {
                                    EventBus.getDefault().post(new TeacherManagementEvent(1, String.valueOf(index)));
                                    Toast.makeText(TeacherInfoActivity.this, "删除老师成功！", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if ("1".equals(msg)) {
                                    Toast.makeText(TeacherInfoActivity.this, "删除老师失败！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void updateUI(TeacherInfo teacherInfo) {
        // Both image paths are relative and are joined to BASE_URL, like the avatar on the detail
        // page.
        String picUrl = Constant.URL.BASE_URL + teacherInfo.getHead_url();
        String bgPicUrl = Constant.URL.BASE_URL + teacherInfo.getBackground_url();
        Glide.with(this)
                .load(picUrl)
                .into(iv_teacher_head);
        Glide.with(this)
                .load(bgPicUrl)
                .into(iv_teacher_background);
        // org.json's getString returns the text "null" for a JSON null value. That is why unset
        // fields are compared with "null": an unset signature is left blank, while birthday and
        // info show a not-set label.
        if (teacherInfo.getSignature().equals("null")) {
            tv_teacher_signature.setText("");
        } else {
            tv_teacher_signature.setText(teacherInfo.getSignature());
        }
        // A gender of "0" hides the icon entirely. Any other value goes through the same mapping
        // as the detail page.
        if(teacherInfo.getGender().equals("0")){
            iv_teacher_gender.setVisibility(View.GONE);
        }else {
            iv_teacher_gender.setImageResource(getGenderPicId(teacherInfo.getGender()));
        }
        tv_teacher_name.setText(teacherInfo.getName());
        tv_teacher_phone_number.setText(teacherInfo.getPhone());
        if (teacherInfo.getBirthday().equals("null")) {
            tv_teacher_birthday.setText("未设置");
        } else {
            // The birthday string is formatted through DateUtils with the pattern yyyy-MM-dd, for
            // example 1990-05-01.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            tv_teacher_birthday.setText(DateUtils.getDateString(teacherInfo.getBirthday(), formatter));
        }
        if (teacherInfo.getInfo().equals("null")) {
            tv_teacher_info.setText("未设置");
        } else {
            tv_teacher_info.setText(teacherInfo.getInfo());
        }
    }

    /**
     * "男" or "1" selects sex_man and "女" or "2" selects sex_woman. Anything else keeps the sex_man
     * default.
     */
    private int getGenderPicId(String gender){
        int picId = R.mipmap.sex_man;
        if("男".equals(gender)){
            picId = R.mipmap.sex_man;
        }else if("1".equals(gender)){
            picId = R.mipmap.sex_man;
        }else if("女".equals(gender)){
            picId = R.mipmap.sex_woman;
        }else if("2".equals(gender)){
            picId = R.mipmap.sex_woman;
        }
        return picId;
    }
}
