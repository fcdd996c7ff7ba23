/*
 * Lets a teacher edit an existing task: the screen is pre-filled from the serialized task passed
 * in the intent, and the edited title, content, dates, difficulty, logo and student list are
 * posted to the edit endpoint. Choices made on other screens (difficulty, students, default logo)
 * come back as EditTaskEvent messages through EventBus, not as activity results. Only the custom
 * logo path uses activity results, chaining camera or gallery, then crop, then upload. All chosen
 * values live in the string fields, which isReleasAble checks before changeTask sends them. On
 * success it posts events so the detail screen closes and the home page refreshes, then finishes.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalsatix.gulidaka.system.event.EditTaskEvent;
import com.jalsatix.gulidaka.system.event.RefreshTeacherHomePageEvent;
import com.jalsatix.gulidaka.system.event.TaskDetailFinishEvent;
import com.jalsatix.gulidaka.system.teacher.personalCenter.BirthdayPickerFragment;
import com.jalsatix.gulidaka.system.teacher.student.SelectLogoActivity;
import com.jalsatix.gulidaka.system.teacher.student.SelectStudentActivity;
import com.jalsatix.gulidaka.system.teacher.student.SelectTaskDifficultActivity;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.jalsatix.gulidaka.system.utils.TakePhotoPickPhotoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTaskActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChangeTaskActivity";
    /**
     * Tells the shared date-picker callback which of the two date fields to fill.
     */
    private static final int SELECT_START_DATE = 0;
    private static final int SELECT_END_DATE = 1;

    private TextView tv_cancel;
    private TextView tv_finish;
    private EditText et_task_name;
    private EditText et_task_content;
    private TextView tv_name_tips;
    private TextView tv_content_tips;
    private TextView tv_selected_student;
    private RelativeLayout rl_select_student;
    private TextView tv_start_date;
    private RelativeLayout rl_start_date;
    private TextView tv_end_date;
    private RelativeLayout rl_end_date;
    private RelativeLayout rl_task_logo;
    private ImageView iv_task_logo;
    private RelativeLayout rl_task_difficult;
    private TextView tv_task_difficult;

    private BirthdayPickerFragment mBirthdayPickerFragment;

    /**
     * Comma-joined student names built in init for the summary text; later student picks update
     * only the TextView, not this field.
     */
    private String select_student_name = "";
    private String start_date_string = "";
    private String end_date_string = "";
    /**
     * "0" means no difficulty chosen and makes isReleasAble fail; "1" is easy and "2" is hard,
     * matching getComplexity.
     */
    private String hard_level = "0";
    /**
     * Each id is followed by ";", so ids 7 and 9 give "7;9;"; selection events replace the whole
     * string.
     */
    private String s_id_url = "";      //选中学生的id串
    /**
     * Sent to SelectStudentActivity: "0" on the first open from this screen, "1" on every later
     * open.
     */
    private String is_first_start_activity = "0";
    private TaskTchDetailItem mTaskTchDetailItem;
    /**
     * Path relative to Constant.URL.BASE_URL: it comes from the task, an upload response, or a
     * default-logo folder name.
     */
    private String task_logo_url = "";


    private TakePhotoPickPhotoUtils mTakePhotoPickPhotoUtils;
    private File targetFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "taskInfo" Serializable extra; without extras or that key, the following
        // lines throw before the layout is shown.
        mTaskTchDetailItem = (TaskTchDetailItem) getIntent().getExtras().getSerializable("taskInfo");
        LogUtils.d(TAG, mTaskTchDetailItem.toString());
        //注册事件
        EventBus.getDefault().register(this);
        mTakePhotoPickPhotoUtils = new TakePhotoPickPhotoUtils(this, 200);
        setContentView(R.layout.activity_change_task);
        this.init();
        // init fills the fields before it attaches the TextWatchers, so those initial setText
        // calls never update the counters; they are set once by hand here.
        tv_name_tips.setText(et_task_name.length() + "/15");
        tv_content_tips.setText(et_task_content.length() + "/300");
        // Set after init so the stored task level is kept and can pass the "0" check in
        // isReleasAble without a new selection.
        hard_level = mTaskTchDetailItem.getTask_level();
    }

    public void init() {
        tv_name_tips = (TextView) findViewById(R.id.tv_tips);
        tv_content_tips = (TextView) findViewById(R.id.tv_content_tips);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        et_task_name = (EditText) findViewById(R.id.et_task_title);
        et_task_content = (EditText) findViewById(R.id.et_task_content);
        tv_selected_student = (TextView) findViewById(R.id.tv_select_student);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        iv_task_logo = (ImageView) findViewById(R.id.iv_task_logo);
        tv_task_difficult = (TextView) findViewById(R.id.tv_task_difficult);

        rl_select_student = (RelativeLayout) findViewById(R.id.rl_select_student);
        rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        rl_task_logo = (RelativeLayout) findViewById(R.id.rl_task_logo);
        rl_task_difficult = (RelativeLayout) findViewById(R.id.rl_task_difficult);

        //将已经选择好的内容填入
        et_task_name.setText(mTaskTchDetailItem.getTask_title());
        et_task_content.setText(mTaskTchDetailItem.getTask_content());
        List<String> student_name_list = mTaskTchDetailItem.getStudentNameList();
        int i;
        // Puts a comma after every name except the last, so ["A","B","C"] becomes "A,B,C" and an
        // empty list leaves the text empty.
        for (i=0; i<student_name_list.size(); i++) {
            if (i != (student_name_list.size() - 1)) {
                select_student_name += student_name_list.get(i) + ",";
            } else {
                select_student_name += student_name_list.get(i);
            }
        }
        List<String> student_id_list = mTaskTchDetailItem.getStudentIdList();
        for (i=0; i<student_id_list.size(); i++) {
            s_id_url += student_id_list.get(i) + ";";
            LogUtils.i(TAG, s_id_url);
        }
        tv_selected_student.setText(select_student_name);
        // Keeps the first ten characters, e.g. "2016-12-31 08:00:00" becomes "2016-12-31", the
        // yyyy-MM-dd form the server and the date compares use; a stored date shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        start_date_string = mTaskTchDetailItem.getStart_date().substring(0, 10);
        tv_start_date.setText(start_date_string);
        end_date_string = mTaskTchDetailItem.getEnd_date().substring(0, 10);
        tv_end_date.setText(end_date_string);
        tv_task_difficult.setText(getComplexity(mTaskTchDetailItem.getTask_level()));
        task_logo_url = mTaskTchDetailItem.getTask_logo_url();
        // The stored logo path is relative, so the base URL is prefixed before Glide loads it as a
        // bitmap into the logo view.
        Glide.with(this).load(Constant.URL.BASE_URL + task_logo_url).asBitmap().into(iv_task_logo);

        rl_select_student.setOnClickListener(this);
        rl_start_date.setOnClickListener(this);
        rl_end_date.setOnClickListener(this);
        rl_task_logo.setOnClickListener(this);
        rl_task_difficult.setOnClickListener(this);

        tv_cancel.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        et_task_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter uses the Editable's current length, so it follows typing, pasting
                // and deletion alike.
                tv_name_tips.setText(editable.length() + "/15");
            }
        });
        et_task_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_content_tips.setText(editable.length() + "/300");
            }
        });
    }

    /**
     * Maps "1" to 易 and "2" to 难; any other value, including null, gives an empty label, because
     * the literal-first equals never throws.
     */
    private String getComplexity(String level) {
        String res = "";
        if ("1".equals(level)) {
            res = "易";
        } else if ("2".equals(level)) {
            res = "难";
        }
        return res;
    }

    public void showBirthdayDialog(final int type) {
        // A new picker is built on each call and starts on today, not on the date already shown.
        mBirthdayPickerFragment = new BirthdayPickerFragment();
        mBirthdayPickerFragment.setSelectedDate(new Date());
        mBirthdayPickerFragment.show(getSupportFragmentManager(), "date");
        mBirthdayPickerFragment.setOnDatePickerClickListener(new BirthdayPickerFragment.OnDatePickerClickListener() {
            @Override
            public void onCancelClick() {
                mBirthdayPickerFragment.dismiss();
            }

            @Override
            public void onAcceptClick(Date date) {
                //date.toString()内容是"Tue Jul 31 00:00:00 GMT+08:00 2012"形式的
                //所以这里转换一下格式方面使用
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // A fixed-width, zero-padded yyyy-MM-dd string sorts in date order, so plain
                // compareTo can test whether the picked date is earlier than today.
                String dateString = df.format(date);
                LogUtils.i(TAG, "dateString" + dateString);
                if (type == SELECT_START_DATE) {
                    // Example: today "2016-10-01" and pick "2016-09-30" gives a negative compare,
                    // so a toast appears and the return skips dismiss, leaving the picker open for
                    // another choice.
                    if (dateString.compareTo(df.format(new Date())) < 0) {  //不可选择历史的日期
                        Toast.makeText(ChangeTaskActivity.this, "请选择一个大于或等于今天的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tv_start_date.setText(dateString);
                    start_date_string = dateString;
                } else if (type == SELECT_END_DATE) {
                    if (dateString.compareTo(df.format(new Date())) < 0) {
                        Toast.makeText(ChangeTaskActivity.this, "请选择一个大于或等于今天的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tv_end_date.setText(dateString);
                    end_date_string = dateString;
                }
                mBirthdayPickerFragment.dismiss();
            }
        });
    }

    private boolean isReleasAble() {
        boolean check_pass = false;
        // Title and content count as empty when they hold only whitespace; dates and logo must be
        // non-empty and the difficulty must not be the unset "0".
        if (!et_task_name.getText().toString().trim().equals("") && !et_task_content.getText().toString().trim().equals("") && !start_date_string.equals("")
                && !end_date_string.equals("") && !task_logo_url.equals("") && !hard_level.equals("0")) {
            //任务的开始日期应小于等于截止日期
            if (start_date_string.compareTo(end_date_string) > 0) {
                Toast.makeText(this, "任务截止日期必须大于等于任务开始日期", Toast.LENGTH_SHORT).show();
            } else {
                check_pass = true;
            }
        } else {
            Toast.makeText(this, "请将任务信息补充完整", Toast.LENGTH_SHORT).show();
        }
        return check_pass;
    }

    private void changeTask() {
        // Validation shows its own toast on failure, so nothing is sent and no further message is
        // needed here.
        if (isReleasAble()) {
            OkHttpUtils
                    .post()
                    .url(Constant.URL.EDIT_TASK)
                    .addParams("task_id", mTaskTchDetailItem.getTask_id())
                    .addParams("task_logo", task_logo_url)
                    .addParams("task_name", et_task_name.getText().toString().trim())
                    .addParams("difficulty_level", hard_level)     //1-易，2-难
                    .addParams("start_date", start_date_string)         //任务开始日期,日期格式2016-12-31
                    .addParams("end_date", end_date_string)
                    .addParams("task_info", et_task_content.getText().toString().trim())
                    .addParams("s_ids", s_id_url)    //发布的学生id串，用"；"隔开
                    .build()
                    .execute(new ResultStringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.i("ReleaseTask", e.toString());
                            Toast.makeText(ChangeTaskActivity.this, "修改任务失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.d(TAG, "change task: response: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A "msg" of "0" means success; a missing "msg" key makes
                                // getString throw JSONException, which falls into the catch below.
                                if (jsonObject.getString("msg").equals("0")) {
                                    //通知TaskDetailActivity销毁
                                    EventBus.getDefault().post(new TaskDetailFinishEvent());
                                    //通知主界面刷新
                                    EventBus.getDefault().post(new RefreshTeacherHomePageEvent());
                                    Toast.makeText(ChangeTaskActivity.this, "修改任务成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(ChangeTaskActivity.this, "由于系统原因，修改任务失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                                Toast.makeText(ChangeTaskActivity.this, "修改任务失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void showPopUpWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_task_logo, null);
        // The trailing true makes the popup focusable, so it takes key input while shown.
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        // An empty background drawable is set on the popup, which lets touches outside it and the
        // back key dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        //添加pop窗口关闭事件
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity window is dimmed to 60% while the popup shows; the dismiss listener below
        // resets alpha to 1 however the popup closes.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        Button bt_took_photo = (Button) contentView.findViewById(R.id.bt_took_photo);
        Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        Button bt_pick_photo = (Button) contentView.findViewById(R.id.bt_select_from_file);
        Button bt_select_default_logo = (Button) contentView.findViewById(R.id.bt_select_default_logo);

        //设置按钮监听
        bt_took_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                // The popup is dismissed before launching so the dimmed window is restored; the
                // result comes back in onActivityResult under PICK_FROM_CAMERA.
                startActivityForResult(mTakePhotoPickPhotoUtils.takePhoto(), Constant.CODE.PICK_FROM_CAMERA);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        bt_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
                startActivityForResult(mTakePhotoPickPhotoUtils.pickPhoto(), Constant.CODE.PICK_FROM_FILE);
            }
        });
        bt_select_default_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
                Intent intent = new Intent(ChangeTaskActivity.this, SelectLogoActivity.class);
                // Started without a result code: the chosen default logo returns as an
                // EditTaskEvent of type "3".
                startActivity(intent);
            }
        });

        //显示PopupWindow
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_release_task, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    public void selectStudent() {
        Bundle bundle = new Bundle();
        // The student group id is read from preferences; type "2" and the task item go along so
        // the picker screen can start from this task's data.
        bundle.putString("group_id", PreferenceUtil.getString(this, "all_student_group_id"));
        bundle.putString("type", "2");
        bundle.putString("is_first_start_activity", is_first_start_activity);
        bundle.putSerializable("task_detail_item", mTaskTchDetailItem);
        Intent selectIntent = new Intent(ChangeTaskActivity.this, SelectStudentActivity.class);
        selectIntent.putExtras(bundle);
        startActivity(selectIntent);
        // Set after the launch, so only the first call sends "0".
        is_first_start_activity = "1";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.finish();
                break;
            case R.id.tv_finish:
                changeTask();
                break;
            case R.id.rl_select_student:
                selectStudent();
                break;
            case R.id.rl_start_date:
                this.showBirthdayDialog(SELECT_START_DATE);
                break;
            case R.id.rl_end_date:
                this.showBirthdayDialog(SELECT_END_DATE);
                break;
            case R.id.rl_task_logo:
                this.showPopUpWindow();
                break;
            case R.id.rl_task_difficult:
                // The current level is passed in; the new choice returns as an EditTaskEvent of
                // type "0".
                Intent difficultIntent = new Intent(ChangeTaskActivity.this, SelectTaskDifficultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hard_level", hard_level);
                difficultIntent.putExtras(bundle);
                startActivity(difficultIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results at any step end the logo chain here, leaving the current
        // logo unchanged.
        if (resultCode != RESULT_OK) {
            LogUtils.i("147258369", "333");
            return;
        } else {
            switch (requestCode) {
                case Constant.CODE.PICK_FROM_CAMERA:
                    //拍照返回后进行裁剪
                    Intent cropIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(mTakePhotoPickPhotoUtils.getImageCaptureUri());
                    startActivityForResult(cropIntent, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.PICK_FROM_FILE:
                    //点击“从文件中获取”后返回的Uri
                    Uri uriSelectInPhone = data.getData();
                    Intent cropIntentToPersonIcon = mTakePhotoPickPhotoUtils.startPhotoZoom(uriSelectInPhone);
                    startActivityForResult(cropIntentToPersonIcon, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.ACTION_CROP:
                    //CROP获得的图片
                    postFile();
                    break;
            }
        }
    }

    private void postFile() {
        // The crop output is read from the helper's crop URI path; a missing file means the crop
        // wrote nothing and no upload is made.
        targetFile = new File(mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        LogUtils.i(TAG, "get pic uri: " + mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        //判断截图是否存在，存在则上传
        if (targetFile.exists()) {
            OkHttpUtils
                    .post()
                    .addFile("file", targetFile.getName(), targetFile)
                    .url(Constant.URL.UPLOAD_TASK_LOGO)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.i(TAG, "postFile error:" + e.toString());
                            Toast.makeText(ChangeTaskActivity.this, "上传图片失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("msg").equals("0")) {
                                    // The server's returned url becomes the logo path sent by
                                    // changeTask, replacing any earlier value.
                                    task_logo_url = jsonObject.getString("url");
                                    // The preview is decoded from the local crop file before that
                                    // file is deleted just below; the reverse order would leave
                                    // nothing to decode.
                                    iv_task_logo.setImageBitmap(BitmapFactory.decodeFile(mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString()));
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                } else {
                                    // On a non-"0" reply the earlier logo path is kept, and the
                                    // user is pointed to the default logos instead.
                                    Toast.makeText(ChangeTaskActivity.this, "由于系统原因，暂时无法选择其他任务logo，您可以选择默认logo", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException je) {
                                // A malformed reply is only logged, with no toast, so the logo
                                // silently stays as it was.
                                je.printStackTrace();
                            }
                        }
                    });
        } else { //不存在新建图片的话提示截图失败
            Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * EventBus delivers this method on the main thread by its name, so the views can be changed
     * here directly; the type string selects which field the message fills.
     */
    public void onEventMainThread(EditTaskEvent baseEvent) {
        switch (baseEvent.getType()) {
            case "0":
                //填入任务的难易程度
                hard_level = baseEvent.getMsg();
                // Any message other than "1", including "0", is shown as 难 while hard_level keeps
                // the raw value.
                if (hard_level.equals("1")) {
                    tv_task_difficult.setText("易");
                } else {
                    tv_task_difficult.setText("难");
                }
                break;
            case "1":
                //获得选中的学生id串
                s_id_url = baseEvent.getMsg();
                LogUtils.i(TAG, "get selected stu ids:" + s_id_url);
                break;
            case "2":
                //获得选中的学生姓名
                tv_selected_student.setText(baseEvent.getMsg());
                break;
            case "3":
                //选取默认logo,修改任务的logo url,以及imageview显示
                LogUtils.d(TAG, "3");
                iv_task_logo.setImageResource(baseEvent.getLogo_id());
                LogUtils.i(TAG, baseEvent.getMsg());
                // The logo path is the default-logo folder plus the message as file name plus the
                // image extension; the preview uses the bundled resource id instead of loading it.
                task_logo_url = Constant.CODE.FOLDER_DEFAULT_LOGO + baseEvent.getMsg() + Constant.CODE.DEFAULT_LOGO_IMAGE_TYPE;
                LogUtils.i(TAG, task_logo_url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus delivering events to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
