/*
 * Lets a teacher or a student view and edit their profile: name, gender, birthday, signature,
 * introduction and avatar. onCreate reads the identity and user id from preferences, which pick
 * every endpoint and the id parameter, then initData loads the current values into the views and
 * cached fields. Each row opens a dialog whose confirmed value goes to saveInfo, which posts one
 * field and, when the reply's msg is "0", refreshes the row and announces the change over
 * EventBus. Avatar changes run camera or gallery, then crop, then postFile's upload, then
 * changeHead, which links the uploaded url to the user.
 */
package com.jalsatix.gulidaka.system.teacher.personalCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.ChangePerInfoEvent;
import com.jalsatix.gulidaka.system.event.TaskPadEvent;
import com.jalsatix.gulidaka.system.ui.LoadingDialogFragment;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.jalsatix.gulidaka.system.utils.TakePhotoPickPhotoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息界面，老师和学生共用（按identity选择接口）
 */
public class EditTeacherPersonalMsgActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditPersonalMsg";

    private ImageView iv_back;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_signature;
    private TextView tv_info;
    private RelativeLayout rl_head;
    private RelativeLayout rl_name;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_signature;
    private RelativeLayout rl_info;

    /**
     * True only when the stored identity is exactly "1"; any other value, including a missing one,
     * selects the student endpoints and keys.
     */
    private boolean isTeacher;
    private String userId;
    /**
     * Parameter name for userId, "t_id" or "s_id", sent with every request except the avatar file
     * upload.
     */
    private String idKey;

    private String name = "";
    /**
     * These three start as the text "null", the same value the server sends for an unset field, so
     * the dialogs treat them as unset until initData replaces them; name starts empty instead.
     */
    private String birthday = "null";
    private String signature = "null";
    private String info = "null";

    private TakePhotoPickPhotoUtils mTakePhotoPickPhotoUtils;
    private LoadingDialogFragment mLoadingDialogFragment;
    /**
     * Kept as a field so the picker's callbacks can dismiss this same instance.
     */
    private BirthdayPickerFragment mBirthdayPickerFragment;
    /**
     * The cropped avatar file, held between postFile and changeHead so it can be deleted once the
     * new avatar is saved.
     */
    private File targetFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_msg);
        isTeacher = "1".equals(PreferenceUtil.getString(this, "identity"));
        userId = PreferenceUtil.getString(this, "user_id");
        idKey = isTeacher ? "t_id" : "s_id";
        mTakePhotoPickPhotoUtils = new TakePhotoPickPhotoUtils(this, 500);
        mLoadingDialogFragment = new LoadingDialogFragment();
        // Views are looked up before the request starts, so the asynchronous reply always has them
        // to fill.
        initViews();
        initData();
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head = (ImageView) findViewById(R.id.iv_edit_head);
        tv_name = (TextView) findViewById(R.id.tv_edit_name);
        tv_sex = (TextView) findViewById(R.id.tv_edit_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_edit_birthday);
        tv_signature = (TextView) findViewById(R.id.tv_edit_signature);
        tv_info = (TextView) findViewById(R.id.tv_edit_info);
        rl_head = (RelativeLayout) findViewById(R.id.rl_edit_head);
        rl_name = (RelativeLayout) findViewById(R.id.rl_edit_name);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_edit_sex);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_edit_birthday);
        rl_signature = (RelativeLayout) findViewById(R.id.rl_edit_signature);
        rl_info = (RelativeLayout) findViewById(R.id.rl_edit_info);
        iv_back.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_signature.setOnClickListener(this);
        rl_info.setOnClickListener(this);
    }

    /**
     * 获取当前的个人信息
     */
    private void initData() {
        // Posts the id to the teacher or student info endpoint; on success the cached fields are
        // set before the texts, because the edit dialogs prefill from those fields.
        OkHttpUtils
                .post()
                .url(isTeacher ? Constant.URL.CHECK_TEACHER_INFO : Constant.URL.CHECK_STUDENT_INFO)
                .addParams(idKey, userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "获取个人信息失败:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if ("0".equals(msg)) {
                                // The profile object and name key differ by role,
                                // "tchInfo"/"t_name" versus "stuInfo"/"s_name"; a missing key
                                // throws JSONException, so fields assigned before it keep their
                                // new values and the rest stay untouched.
                                JSONObject user = jsonObject.getJSONObject(isTeacher ? "tchInfo" : "stuInfo");
                                name = user.getString(isTeacher ? "t_name" : "s_name");
                                // A JSON null comes back from getString as the string "null",
                                // which getShowText turns into 未设置.
                                birthday = user.getString("birthday");
                                signature = user.getString("signature");
                                info = user.getString("info");
                                tv_name.setText(name);
                                tv_sex.setText(getGenderText(user.getString("gender")));
                                tv_birthday.setText(getShowText(birthday));
                                tv_signature.setText(getShowText(signature));
                                tv_info.setText(getShowText(info));
                                // head_logo is a path relative to BASE_URL, so the two are joined
                                // before Glide loads it.
                                Glide.with(EditTeacherPersonalMsgActivity.this)
                                        .load(Constant.URL.BASE_URL + user.getString("head_logo"))
                                        .into(iv_head);
                            } else {
                                Toast.makeText(EditTeacherPersonalMsgActivity.this, "获取个人信息失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Name, signature and introduction share showEditDialog and differ only in title, current
        // value and type; gender and birthday use their own pickers, and the avatar row opens the
        // photo popup.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_edit_head:
                mTakePhotoPickPhotoUtils.showPopupWindow(this);
                break;
            case R.id.rl_edit_name:
                showEditDialog("修改姓名", name, Constant.KEY.NAME);
                break;
            case R.id.rl_edit_sex:
                showSexDialog();
                break;
            case R.id.rl_edit_birthday:
                showBirthdayDialog();
                break;
            case R.id.rl_edit_signature:
                showEditDialog("修改个性签名", signature, Constant.KEY.SIGNATURE);
                break;
            case R.id.rl_edit_info:
                showEditDialog("修改个人简介", info, Constant.KEY.INFO);
                break;
        }
    }

    /**
     * 输入框对话框：姓名、个性签名、个人简介
     */
    private void showEditDialog(String title, String value, final int type) {
        final EditText et_input = new EditText(this);
        // The "null" placeholder is never shown as text; otherwise the current value is filled in
        // with the cursor at its end, e.g. "Tom" puts it at 3.
        if (!"null".equals(value)) {
            et_input.setText(value);
            et_input.setSelection(value.length());
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(et_input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Input is trimmed, and an empty result is still sent, which later shows
                        // as 未设置 for signature and introduction.
                        String input = et_input.getText().toString().trim();
                        // type picks endpoint and parameter; any type other than NAME or SIGNATURE
                        // goes to the resume endpoint with key "info". For text fields the sent
                        // value and the shown text are the same.
                        if (type == Constant.KEY.NAME) {
                            saveInfo(isTeacher ? Constant.URL.EDIT_TEACHER_NAME : Constant.URL.EDIT_STUDENT_NAME,
                                    isTeacher ? "t_name" : "s_name", input, type, input);
                        } else if (type == Constant.KEY.SIGNATURE) {
                            saveInfo(isTeacher ? Constant.URL.EDIT_TEACHER_SIGNATURE : Constant.URL.EDIT_STUDENT_SIGNATURE,
                                    "signature", input, type, input);
                        } else {
                            saveInfo(isTeacher ? Constant.URL.EDIT_TEACHER_RESUME : Constant.URL.EDIT_STUDENT_RESUME,
                                    "info", input, type, input);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showSexDialog() {
        final String[] sexes = {"男", "女"};
        new AlertDialog.Builder(this)
                .setTitle("修改性别")
                .setItems(sexes, new DialogInterface.OnClickListener() {
                    // which is the tapped index, so 女 (which 1) sends gender "2" and passes its
                    // label as the text to show.
                    public void onClick(DialogInterface dialog, int which) {
                        //"1"男，"2"女
                        saveInfo(isTeacher ? Constant.URL.EDIT_TEACHER_SEX : Constant.URL.EDIT_STUDENT_SEX,
                                "gender", String.valueOf(which + 1), Constant.KEY.SEX, sexes[which]);
                    }
                })
                .show();
    }

    private void showBirthdayDialog() {
        // One format both reads the stored birthday and writes the picked one, so the server value
        // and the shown text share the yyyy-MM-dd form.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today is the fallback when no birthday is set or it fails to parse.
        Date selectedDate = new Date();
        if (!"null".equals(birthday)) {
            try {
                selectedDate = df.parse(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A new fragment per tap; the picker never dismisses itself, so both callbacks below
        // dismiss it.
        mBirthdayPickerFragment = new BirthdayPickerFragment();
        mBirthdayPickerFragment.setSelectedDate(selectedDate);
        mBirthdayPickerFragment.show(getSupportFragmentManager(), "date");
        mBirthdayPickerFragment.setOnDatePickerClickListener(new BirthdayPickerFragment.OnDatePickerClickListener() {
            @Override
            public void onCancelClick() {
                mBirthdayPickerFragment.dismiss();
            }

            @Override
            public void onAcceptClick(Date date) {
                // A pick of 5 March 2001 becomes "2001-03-05", which is both sent and shown
                // unchanged.
                String dateString = df.format(date);
                LogUtils.i(TAG, "birthday:" + dateString);
                mBirthdayPickerFragment.dismiss();
                saveInfo(isTeacher ? Constant.URL.EDIT_TEACHER_BIRTHDAY : Constant.URL.EDIT_STUDENT_BIRTHDAY,
                        "birthday", dateString, Constant.KEY.BIRTHDAY, dateString);
            }
        });
    }

    /**
     * 向服务器保存一项信息，成功后更新界面并通知其他界面
     *
     * @param url      接口
     * @param key      参数名
     * @param value    参数值
     * @param type     Constant.KEY中的类型
     * @param eventMsg 界面显示及ChangePerInfoEvent中的内容
     */
    private void saveInfo(String url, String key, final String value, final int type, final String eventMsg) {
        // Sends the user's id plus a single key/value pair; local state changes only after a reply
        // with msg "0", so errors and refusals leave the old value cached for the next dialog.
        OkHttpUtils
                .post()
                .url(url)
                .addParams(idKey, userId)
                .addParams(key, value)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failure: nothing local has changed, so only the toast tells the
                        // user.
                        LogUtils.e(TAG, "修改失败:" + e.toString());
                        Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if ("0".equals(msg)) {
                                // The row and cached value change first; ChangePerInfoEvent then
                                // carries the type and shown text to other screens.
                                updateView(type, value, eventMsg);
                                EventBus.getDefault().post(new ChangePerInfoEvent(type, eventMsg));
                                if (type == Constant.KEY.NAME) {
                                    EventBus.getDefault().post(new TaskPadEvent(value, 2));
                                }
                                Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the new value where a later dialog reads it and sets the row text. Gender has no
     * cached field, so only its text changes; name and birthday show the text as given, while
     * signature and introduction pass through getShowText, e.g. an empty signature shows 未设置.
     */
    private void updateView(int type, String value, String showText) {
        switch (type) {
            case Constant.KEY.NAME:
                name = value;
                tv_name.setText(showText);
                break;
            case Constant.KEY.SEX:
                tv_sex.setText(showText);
                break;
            case Constant.KEY.BIRTHDAY:
                birthday = value;
                tv_birthday.setText(showText);
                break;
            case Constant.KEY.SIGNATURE:
                signature = value;
                tv_signature.setText(getShowText(value));
                break;
            case Constant.KEY.INFO:
                info = value;
                tv_info.setText(getShowText(value));
                break;
        }
    }

    /**
     * Maps the server code to a label; anything other than "1" or "2", including "null", shows
     * 未设置.
     */
    private String getGenderText(String gender) {
        if ("1".equals(gender)) {
            return "男";
        } else if ("2".equals(gender)) {
            return "女";
        }
        return "未设置";
    }

    //服务器未设置的值为"null"，清空后为""
    private String getShowText(String value) {
        if ("null".equals(value) || "".equals(value)) {
            return "未设置";
        }
        return value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed camera, gallery or crop steps return early, ending the avatar flow
        // with no message.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The captured image is located through the utils object's getImageCaptureUri rather
            // than the returned intent, then sent to crop.
            case Constant.CODE.PICK_FROM_CAMERA:
                //拍照之后裁剪
                startActivityForResult(mTakePhotoPickPhotoUtils.startPhotoZoom(mTakePhotoPickPhotoUtils.getImageCaptureUri()),
                        Constant.CODE.ACTION_CROP);
                break;
            case Constant.CODE.PICK_FROM_FILE:
                //从相册选择之后裁剪
                Uri uriSelectInPhone = data.getData();
                // The gallery picker hands back its image URI in the result intent, which is
                // cropped next under the same ACTION_CROP code.
                startActivityForResult(mTakePhotoPickPhotoUtils.startPhotoZoom(uriSelectInPhone), Constant.CODE.ACTION_CROP);
                break;
            case Constant.CODE.ACTION_CROP:
                // The crop result is read from the utils object's crop URI in postFile, not from
                // this intent.
                postFile();
                break;
        }
    }

    //上传裁剪后的头像
    private void postFile() {
        // The crop output path comes from the utils object; the existence check stops an upload
        // when cropping wrote no file.
        targetFile = new File(mTakePhotoPickPhotoUtils.getImageCropUri().getPath());
        if (targetFile.exists()) {
            // The loading dialog stays up across both requests; each error, refusal or parse
            // failure in postFile or changeHead dismisses it, and success hands that duty to
            // changeHead.
            mLoadingDialogFragment.show(getFragmentManager(), "Loading");
            // The upload sends only the file, not the user id; linking it to the user is
            // changeHead's job.
            OkHttpUtils
                    .post()
                    .addFile("file", targetFile.getName(), targetFile)
                    .url(Constant.URL.UPLOAD_HEAD_PIC)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.e(TAG, "上传头像失败:" + e.toString());
                            Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                            mLoadingDialogFragment.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // url is read before msg is checked, so a reply without url lands
                                // in the catch below, which closes the dialog without a toast.
                                String url = jsonObject.getString("url");
                                if ("0".equals(msg)) {
                                    changeHead(url);
                                } else {
                                    Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                                    mLoadingDialogFragment.dismiss();
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                                mLoadingDialogFragment.dismiss();
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
            LogUtils.e(TAG, targetFile.getName() + "不存在");
        }
    }

    //把上传后的头像设为自己的头像
    private void changeHead(final String url) {
        // Stores the uploaded path as this user's head_logo; on success the avatar reloads from
        // BASE_URL plus that path, and both events carry the relative path, not the full address.
        OkHttpUtils
                .post()
                .url(isTeacher ? Constant.URL.EDIT_TEACHER_LOGO : Constant.URL.EDIT_STUDENT_LOGO)
                .addParams(idKey, userId)
                .addParams("head_logo", url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "修改头像失败:" + e.toString());
                        Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                        mLoadingDialogFragment.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if ("0".equals(msg)) {
                                Glide.with(EditTeacherPersonalMsgActivity.this).load(Constant.URL.BASE_URL + url).into(iv_head);
                                EventBus.getDefault().post(new ChangePerInfoEvent(Constant.KEY.HEAD, url));
                                EventBus.getDefault().post(new TaskPadEvent(url, 0));
                                // The local crop file is deleted only after the avatar is saved;
                                // on any failure it is kept.
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EditTeacherPersonalMsgActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                            }
                            // Reached on both branches, so the dialog opened in postFile closes
                            // whatever msg says.
                            mLoadingDialogFragment.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingDialogFragment.dismiss();
                        }
                    }
                });
    }
}
