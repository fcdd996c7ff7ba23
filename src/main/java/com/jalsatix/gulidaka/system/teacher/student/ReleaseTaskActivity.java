/*
 * Lets a teacher fill in and publish a task for either one student or a whole group. onCreate
 * reads the target id and mode from the Intent extras, then builds the semicolon-separated student
 * id string that is sent on release, fetching group members from the server when in group mode.
 * Form values come from three kinds of source: the text fields, a date picker dialog, and other
 * activities that report back through EditTaskEvent on EventBus. Logo images taken with the camera
 * or picked from a file are cropped, uploaded, and replaced by the returned URL. Release validates
 * every field first, posts the whole form, and on success tells the home page to refresh and
 * closes.
 */
package com.jalsatix.gulidaka.system.teacher.student;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.EditTaskEvent;
import com.jalsatix.gulidaka.system.event.RefreshTeacherHomePageEvent;
import com.jalsatix.gulidaka.system.teacher.personalCenter.BirthdayPickerFragment;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.jalsatix.gulidaka.system.utils.TakePhotoPickPhotoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTaskActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ReleaseTaskActivity";
    private ImageView close;
    private EditText et_task_name;
    private EditText et_task_content;
    private TextView tv_selected_student;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private ImageView iv_task_logo;
    private Button bt_release;
    private RelativeLayout rl_select_student;
    private RelativeLayout rl_start_date;
    private RelativeLayout rl_end_date;
    private RelativeLayout rl_task_logo;
    private RelativeLayout rl_task_difficult;
    /**
     * Holds a single student id or a group id, depending on is_clickable; it seeds s_id_url and is
     * sent as g_id in the group lookups.
     */
    private String id = "";
    private String student_name = "";
    /**
     * Compared with "1" in onCreate and with "0"/"1" in selectStudent; for any other value,
     * tapping the student row does nothing.
     */
    private String is_clickable = "";
    //判断是否是第一次打开选择学生列表Activity
    private String is_first_start_activity = "0";//0-第一次打开，1-不是第一次打开
    /**
     * Rebuilt before each launch of SelectStudentActivity and passed to it, wrapped in
     * ReleaseTaskStuIdList, as the preselected ids.
     */
    private List<String> select_stu_id_list = new ArrayList<>();

    private TakePhotoPickPhotoUtils mTakePhotoPickPhotoUtils;
    /**
     * Cropped image being uploaded; postFile sets it and deletes it after a successful upload.
     */
    private File targetFile;

    private TextView tv_name_tips;
    private TextView tv_content_tips;
    private TextView tv_task_difficult;

    private BirthdayPickerFragment mBirthdayPickerFragment;

    /**
     * Passed to showBirthdayDialog to choose which date field an accepted date fills.
     */
    private static final int SELECT_START_DATE = 0x00;
    private static final int SELECT_END_DATE = 0x01;

    /**
     * Student ids each followed by ";". For example, ids 7 and 9 give "7;9;". Sent as s_ids on
     * release and can be replaced wholesale by a type "1" event.
     */
    private String s_id_url = "";
    /**
     * Either the server URL from an upload or a default-logo path built in onEventMainThread;
     * while empty, release is refused.
     */
    private String task_logo_url = "";
    /**
     * Both dates are kept as yyyy-MM-dd text, so plain string comparison orders them by calendar
     * date.
     */
    private String start_date_string = "";
    private String end_date_string = "";
    /**
     * Set only through a type "0" event; release is blocked while it is still "0".
     */
    private String hard_level = "0";//0-未选择，1-易，2-难


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_task);

        // Registered before anything else so events from child activities reach onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        //获得Intent传来的数据
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the Intent carries no extras, so this screen must always be
        // started with a bundle.
        id = bundle.getString("id");
        student_name = bundle.getString("student_name");
        is_clickable = bundle.getString("is_clickable");

        // Group mode fills s_id_url asynchronously, so the field stays empty until the member list
        // response arrives.
        if (is_clickable.equals("1"))
        {
            getStuIdUrl();
        }else
        {
            // Single-student mode uses the same format as the group list, for example id "42"
            // becomes "42;".
            s_id_url = id + ";";
        }
        // init has to run before the lines below, because they use the views it looks up.
        init();

        tv_content_tips.setText(et_task_content.length() + "/300");
        tv_name_tips.setText(et_task_name.length() + "/15");
        mTakePhotoPickPhotoUtils = new TakePhotoPickPhotoUtils(this, 200);

        tv_selected_student.setText(student_name);
    }

    /**
     * Posts the group id and appends each stuInfo entry's s_id plus ";" to s_id_url. It appends
     * rather than resetting, so any earlier content stays in front. Network errors are only
     * logged. A JSON error keeps whatever ids were appended before the bad entry.
     */
    private void getStuIdUrl()
    {
        OkHttpUtils.post().url(Constant.URL.CHECK_GROUP_STUDENT)
                .addParams("g_id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("getGroupStudentId", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("stuInfo");
                            LogUtils.i("123456789", response);
                            // With stuInfo entries carrying s_id "3" and "5" and an empty start,
                            // the loop yields "3;5;".
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String student_id = jsonObject1.getString("s_id");
                                s_id_url = s_id_url + student_id + ";";
                            }
                            LogUtils.i("123456789", s_id_url);
                        }catch (JSONException je)
                        {
                            je.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Looks up every view and routes all row and button clicks to this activity's onClick.
     */
    private void init() {
        tv_name_tips = (TextView) findViewById(R.id.tv_tips);
        tv_content_tips = (TextView) findViewById(R.id.tv_content_tips);
        close = (ImageView) findViewById(R.id.iv_close);
        et_task_name = (EditText) findViewById(R.id.et_task_title);
        et_task_content = (EditText) findViewById(R.id.et_task_content);
        tv_selected_student = (TextView) findViewById(R.id.tv_select_student);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        iv_task_logo = (ImageView) findViewById(R.id.iv_task_logo);
        tv_task_difficult = (TextView) findViewById(R.id.tv_task_difficult);
        bt_release = (Button) findViewById(R.id.bt_release_task);
        rl_select_student = (RelativeLayout) findViewById(R.id.rl_select_student);
        rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        rl_task_logo = (RelativeLayout) findViewById(R.id.rl_task_logo);
        rl_task_difficult = (RelativeLayout) findViewById(R.id.rl_task_difficult);

        close.setOnClickListener(this);
        rl_select_student.setOnClickListener(this);
        rl_start_date.setOnClickListener(this);
        rl_end_date.setOnClickListener(this);
        rl_task_logo.setOnClickListener(this);
        rl_task_difficult.setOnClickListener(this);
        bt_release.setOnClickListener(this);

        // The watchers only display the current length against 15 and 300 characters; they do not
        // cut or block input.
        et_task_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_name_tips.setText(editable.length() + "/15");
            }
        });

        et_task_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_content_tips.setText(editable.length() + "/300");
            }
        });
    }

    /**
     * Opens a fresh picker preset to today. On accept, the chosen date is formatted and rejected
     * if it sorts before today's formatted date. A rejection returns before dismiss, so the dialog
     * stays open for another pick. Start and end are not checked against each other here;
     * isReleasAble does that.
     */
    public void showBirthdayDialog(final int type) {
        // Each call replaces the field, and the callbacks below dismiss through that field, so
        // they act on the most recently shown picker.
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
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = df.format(date);
                LogUtils.i(TAG, "dateString" + dateString);
                if (type == SELECT_START_DATE) {
                    // Zero-padded yyyy-MM-dd strings compare lexicographically in calendar order,
                    // so a negative result means a day before today; today itself is accepted.
                    if (dateString.compareTo(df.format(new Date()))<0)
                    {
                        Toast.makeText(ReleaseTaskActivity.this, "请选择一个大于或等于今天的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tv_start_date.setText(dateString);
                    start_date_string = dateString;
                } else if (type == SELECT_END_DATE) {
                    if (dateString.compareTo(df.format(new Date()))<0)
                    {
                        Toast.makeText(ReleaseTaskActivity.this, "请选择一个大于或等于今天的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tv_end_date.setText(dateString);
                    end_date_string = dateString;
                }

                mBirthdayPickerFragment.dismiss();
            }
        });
    }

    /**
     * Shows a bottom sheet with four logo choices and dims the activity window to 0.6 alpha while
     * it is open; the dismiss listener restores full opacity whichever button closed it.
     */
    private void showPopUpWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_select_task_logo, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        // A background drawable is set because PopupWindow relies on it to react to outside
        // touches and the back key.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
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

        Button bt_took_photo = (Button) contentView
                .findViewById(R.id.bt_took_photo);
        Button bt_cancel = (Button) contentView
                .findViewById(R.id.bt_cancel);
        Button bt_pick_photo = (Button) contentView
                .findViewById(R.id.bt_select_from_file);
        Button bt_select_default_logo = (Button) contentView.findViewById(R.id.bt_select_default_logo);

        bt_took_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //处理拍照相关代码
                mPopWindow.dismiss();
                // The camera result comes back in onActivityResult as PICK_FROM_CAMERA and is then
                // sent on to cropping.
                startActivityForResult(mTakePhotoPickPhotoUtils.takePhoto(), Constant.CODE.PICK_FROM_CAMERA);
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                LogUtils.d(TAG,"4");
                mPopWindow.dismiss();
                // Started without a result code, so nothing is read back here; the logo changes
                // only through the type "3" event in onEventMainThread.
                Intent intent = new Intent(ReleaseTaskActivity.this,SelectLogoActivity.class);
                startActivity(intent);
            }
        });

        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_release_task, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the student picker. Single mode preselects only id, while group mode first fetches the
     * group members. After a launch, is_first_start_activity becomes "1", so later launches tell
     * the picker it has been opened before.
     */
    public void selectStudent() {

        if (is_clickable.equals("0")) {//单人布置有添加学生按钮且可以点击
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            bundle.putString("is_first_start_activity", is_first_start_activity);
            // Single mode sends the group id stored in preferences under all_student_group_id,
            // while group mode sends this screen's own group id.
            bundle.putString("group_id", PreferenceUtil.getString(this, "all_student_group_id"));
            select_stu_id_list.clear();
            select_stu_id_list.add(id);
            bundle.putSerializable("releaseTaskStuIdList", new ReleaseTaskStuIdList(select_stu_id_list));
            Intent selectStudentIntent = new Intent(this, SelectStudentActivity.class);
            selectStudentIntent.putExtras(bundle);
            startActivity(selectStudentIntent);
            is_first_start_activity="1";
        }else if (is_clickable.equals("1"))//群发添加学生按钮默认已选择，需要根据群组id获取群组内学生id
        {
            select_group_student();
        }
    }

    /**
     * Uses the same endpoint as getStuIdUrl but fills select_stu_id_list instead of s_id_url. The
     * list is cleared first so repeated taps don't duplicate ids. The picker opens only after a
     * successful, parseable response, so a network or JSON error leaves the tap with no visible
     * effect.
     */
    public void select_group_student()
    {
        OkHttpUtils.post().url(Constant.URL.CHECK_GROUP_STUDENT)
                .addParams("g_id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("getGroupStudentId", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("stuInfo");
                            LogUtils.i("123456789", response);
                            select_stu_id_list.clear();
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String student_id = jsonObject1.getString("s_id");
                                select_stu_id_list.add(student_id);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "1");
                            bundle.putString("is_first_start_activity", is_first_start_activity);
                            // Uses the outer id explicitly, because the callback's own id
                            // parameter shadows the field.
                            bundle.putString("group_id", ReleaseTaskActivity.this.id);
                            bundle.putSerializable("releaseTaskStuIdList", new ReleaseTaskStuIdList(select_stu_id_list));
                            Intent selectStudentIntent = new Intent(ReleaseTaskActivity.this, SelectStudentActivity.class);
                            selectStudentIntent.putExtras(bundle);
                            startActivity(selectStudentIntent);
                            is_first_start_activity="1";
                        }catch (JSONException je)
                        {
                            je.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Takes the crop output path from TakePhotoPickPhotoUtils and uploads that file as the
     * multipart part "file". On msg "0" it stores the returned URL, shows the image, and deletes
     * the local copy. Any other msg shows a toast suggesting the default logo. If the crop file
     * does not exist, nothing is sent.
     */
    private void postFile() {
        targetFile = new File(mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        LogUtils.i("147258369", mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        if (targetFile.exists()) {
            LogUtils.i("147258369", targetFile.getName() + "已存在");
            OkHttpUtils.post()
                    .addFile("file", targetFile.getName(), targetFile)
                    .url(Constant.URL.UPLOAD_TASK_LOGO)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.i("147258369", e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("msg").equals("0"))
                                {
                                    task_logo_url = jsonObject.getString("url");
                                    // The preview is decoded from the local file before the delete
                                    // below, because decoding needs the file still on disk.
                                    iv_task_logo.setImageBitmap(BitmapFactory.decodeFile(mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString()));
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                }else
                                {
                                    Toast.makeText(ReleaseTaskActivity.this, "由于系统原因，暂时无法上传任务logo，您可以选择默认logo", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    });
        } else {
            LogUtils.i("147258369", targetFile.getName() + "不存在");
            Toast.makeText(ReleaseTaskActivity.this, "截图失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only when isReleasAble passes. The teacher id comes from the preferences key user_id,
     * and name and content are trimmed as in validation. On msg "0" it posts
     * RefreshTeacherHomePageEvent before finish so the home page reloads. Other replies show a
     * failure toast, and network errors are only logged, leaving the form open.
     */
    private void releaseGroupTask()
    {
        if (isReleasAble())
        {
            OkHttpUtils.post().url(Constant.URL.RELEASE_TASK)
                    .addParams("teacher_id", PreferenceUtil.getString(ReleaseTaskActivity.this, "user_id"))
                    .addParams("task_logo", task_logo_url)
                    .addParams("task_name", et_task_name.getText().toString().trim())
                    .addParams("difficulty_level", hard_level)
                    .addParams("start_date", start_date_string)
                    .addParams("end_date", end_date_string)
                    .addParams("task_info", et_task_content.getText().toString().trim())
                    .addParams("s_ids", s_id_url)
                    .build()
                    .execute(new ResultStringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.i("ReleaseTask", e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("msg").equals("0"))
                                {
                                    EventBus.getDefault().post(new RefreshTeacherHomePageEvent());
                                    Toast.makeText(ReleaseTaskActivity.this, "发布任务成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }else
                                {
                                    Toast.makeText(ReleaseTaskActivity.this, "由于系统原因，发布任务失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException je)
                            {
                                je.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Returns true only if all fields are filled (trimmed text must be non-blank, a logo is set,
     * difficulty is not "0") and start is not after end. Every failing branch shows a toast and
     * then falls through to false.
     */
    private boolean isReleasAble()
    {
        if (et_task_name.getText().toString().trim().equals("")
                || et_task_content.getText().toString().trim().equals("")
                || start_date_string.equals("")
                || end_date_string.equals("")
                || task_logo_url.equals("")
                || hard_level.equals("0"))
        {
            Toast.makeText(ReleaseTaskActivity.this, "请将任务信息补充完整", Toast.LENGTH_SHORT).show();
        }else if (start_date_string.compareTo(end_date_string)>0)
        {
            Toast.makeText(ReleaseTaskActivity.this, "任务截止日期必须大于等于任务开始日期", Toast.LENGTH_SHORT).show();
        }else
        {
            return true;
        }
        return false;
    }

    /**
     * Difficulty, student and logo choices made in other activities come back as events rather
     * than activity results; only the camera and file paths use request codes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_student:
                selectStudent();
                break;
            case R.id.rl_start_date:
                showBirthdayDialog(SELECT_START_DATE);
                break;
            case R.id.rl_end_date:
                showBirthdayDialog(SELECT_END_DATE);
                break;
            case R.id.rl_task_logo:
                showPopUpWindow();//显示Popwindow
                break;
            case R.id.rl_task_difficult:
                Intent difficultyIntent = new Intent(this,SelectTaskDifficultActivity.class);
                Bundle bundle1 = new Bundle();
                // The current level is passed along so the difficulty screen can show the existing
                // choice.
                bundle1.putString("hard_level",hard_level);
                difficultyIntent.putExtras(bundle1);
                startActivity(difficultyIntent);
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.bt_release_task:
                releaseGroupTask();
                break;
        }
    }

    /**
     * Image pipeline: a camera or file result is sent to cropping under ACTION_CROP, and the crop
     * result triggers the upload. Results other than RESULT_OK are ignored, so cancelling keeps
     * the previous logo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.CODE.PICK_FROM_CAMERA:
                    // The camera branch uses the capture URI kept by the utils object instead of
                    // data, while the file branch reads the picked URI from data.
                    Intent takePhotoIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(
                            mTakePhotoPickPhotoUtils.getImageCaptureUri());
                    startActivityForResult(takePhotoIntent, Constant.CODE.ACTION_CROP);
                    break;//拍照
                case Constant.CODE.PICK_FROM_FILE://从文件中选取图片
                    Uri uriSelectInPhone = data.getData();
                    Intent pickPhotoIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(uriSelectInPhone);
                    startActivityForResult(pickPhotoIntent, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.ACTION_CROP://上传裁剪后的图片
                    postFile();
                    break;
            }
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so views can
     * be updated directly. Event type "0" sets difficulty, "1" replaces the student id string, "2"
     * sets the shown student names, and "3" selects a bundled default logo.
     */
    public void onEventMainThread(EditTaskEvent baseEvent)
    {
        switch (baseEvent.getType())
        {
            case "0":
                // The raw message is stored, but any value other than "1" is labelled as hard.
                hard_level = baseEvent.getMsg();
                if (hard_level.equals("1"))
                {
                    tv_task_difficult.setText("易");
                }else {
                    tv_task_difficult.setText("难");
                }
                break;
            case "1":
                // Replaces rather than appends, so ids fetched earlier by getStuIdUrl are
                // discarded.
                s_id_url = baseEvent.getMsg();
                LogUtils.i("123456789", s_id_url);
                break;
            case "2":
                tv_selected_student.setText(baseEvent.getMsg());
                break;
            case "3":
                LogUtils.d(TAG,"3");
                iv_task_logo.setImageResource(baseEvent.getLogo_id());
                // The default logo path is the constant folder, then the message, then the
                // constant image type; this fills the same field as an uploaded URL, so validation
                // treats both alike.
                task_logo_url = Constant.CODE.FOLDER_DEFAULT_LOGO + baseEvent.getMsg() + Constant.CODE.DEFAULT_LOGO_IMAGE_TYPE;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling into the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
