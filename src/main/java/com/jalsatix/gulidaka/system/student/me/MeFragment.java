/*
 * Shows the signed-in student's profile page (name, gender icon, signature, avatar and cover
 * image) and the links to the other student screens. On creation it first fills the views from
 * values cached in PreferenceUtil, then asks the server for fresh data, shows it and caches it
 * again. Tapping the cover starts a chain: a popup offers camera or gallery, onActivityResult
 * sends the image to crop, postFile uploads the crop, and change_home_pic stores the new URL on
 * the server and on screen. ChangePerInfoEvent posts from other screens update the views and the
 * cache in place.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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
import com.jalsatix.gulidaka.system.account.LauncherActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.ChangePerInfoEvent;
import com.jalsatix.gulidaka.system.event.TaskPadEvent;
import com.jalsatix.gulidaka.system.teacher.personalCenter.AboutActivity;
import com.jalsatix.gulidaka.system.teacher.personalCenter.EditTeacherPersonalMsgActivity;
import com.jalsatix.gulidaka.system.teacher.personalCenter.UsageHelpStudentActivity;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;
import com.jalsatix.gulidaka.system.ui.LoadingDialogFragment;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.jalsatix.gulidaka.system.utils.TakePhotoPickPhotoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";
    /**
     * Static, so one value is shared by every instance; only newInstance sets it. Several paths
     * cast it to Activity, so the context passed in must be the host Activity, and newInstance
     * must run before onCreateView.
     */
    private static Context mContext;
    private RelativeLayout rl_teacher_management,rl_task_center, rl_permission_setting, rl_edit_data,
            rl_change_account, rl_about_guli, rl_usage_help;
    private ImageView iv_user_background,iv_user_head,iv_user_gender;
    private TextView tv_user_name,tv_user_signature;
    /**
     * The latest profile values. They are filled by the server response in initData, by the cached
     * URLs in loadLocalData, or by ChangePerInfoEvent, and saveLocalData writes them back to
     * preferences.
     */
    private String name,gender,head_url,background_url,signature;
    private TakePhotoPickPhotoUtils mTakePhotoPickPhotoUtils;
    private File targetFile;
    private LoadingDialogFragment mLoadingDialogFragment;


    /**
     * The Bundle stays empty; the only input is the context, kept in the static field rather than
     * in the arguments.
     */
    public static MeFragment newInstance(Context context) {
        Bundle args = new Bundle();

        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        mContext = context;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.student_fragment_me, container, false);
        // Registration is tied to the view, not the fragment: it happens here and is undone in
        // onDestroyView. Each new view then registers exactly once.
        EventBus.getDefault().register(this);
        mLoadingDialogFragment = new LoadingDialogFragment();
        // This one helper instance remembers the capture and crop URIs it creates.
        // onActivityResult and postFile read them back later, so it must live for the whole photo
        // flow.
        mTakePhotoPickPhotoUtils = new TakePhotoPickPhotoUtils(mContext,500);
        rl_teacher_management = (RelativeLayout) view.findViewById(R.id.rl_teacher_management);
        rl_task_center = (RelativeLayout) view.findViewById(R.id.rl_task_center);
        rl_permission_setting = (RelativeLayout) view.findViewById(R.id.rl_permission_setting);
        rl_edit_data = (RelativeLayout) view.findViewById(R.id.rl_edit_data);
        rl_change_account = (RelativeLayout) view.findViewById(R.id.rl_switch_account);
        rl_about_guli = (RelativeLayout) view.findViewById(R.id.rl_about_guli);
        rl_usage_help = (RelativeLayout) view.findViewById(R.id.rl_usage_help);
        iv_user_background = (ImageView) view.findViewById(R.id.iv_user_background);
        iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
        iv_user_gender = (ImageView) view.findViewById(R.id.iv_user_gender);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_user_signature = (TextView) view.findViewById(R.id.tv_user_signature);
        iv_user_background.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);
        rl_teacher_management.setOnClickListener(this);
        rl_task_center.setOnClickListener(this);
        rl_permission_setting.setOnClickListener(this);
        rl_edit_data.setOnClickListener(this);
        rl_change_account.setOnClickListener(this);
        rl_about_guli.setOnClickListener(this);
        rl_usage_help.setOnClickListener(this);
        // This must run after every findViewById above, because loadLocalData writes straight into
        // those views.
        initData();
        return view;
    }

    private void initData() {
        // Cached values go on screen first, so the page is not blank while the request for s_id is
        // in flight.
        loadLocalData();
        String studentId = PreferenceUtil.getString(mContext,"user_id");
        OkHttpUtils
                .post()
                .url(Constant.URL.CHECK_STUDENT_INFO)
                .addParams("s_id",studentId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG,e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG,"response:"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg= jsonObject.getString("msg");
                            // A msg of "0" carries stuInfo and refreshes the page, and "1" shows
                            // an error toast. Any other msg value is ignored, and a JSON error
                            // only prints the trace, so the cached view stays as it was.
                            if ("0".equals(msg)){
                                JSONObject stu = jsonObject.getJSONObject("stuInfo");
                                name = stu.getString("s_name");
                                head_url = stu.getString("head_logo");
                                background_url = stu.getString("home_pic");
                                gender = stu.getString("gender");
                                signature = stu.getString("signature");
                                updateUI();
                            } else if ("1".equals(msg)){
                                Toast.makeText(mContext,"系统出现错误",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Only the head and cover URLs are guarded, so a missing image cache skips the Glide load.
     * Name, gender and signature are set whatever was stored.
     */
    private void loadLocalData() {
        String cacheHeadUrl = PreferenceUtil.getString(mContext,"student_head_url");
        if (cacheHeadUrl!=""){
            head_url = cacheHeadUrl;
            Glide.with(mContext).load(Constant.URL.BASE_URL+cacheHeadUrl).asBitmap().into(iv_user_head);
        }
        String cacheBackGroundUrl = PreferenceUtil.getString(mContext,"student_bg_url");
        if (cacheBackGroundUrl!=""){
            background_url = cacheBackGroundUrl;
            Glide.with(mContext).load(Constant.URL.BASE_URL+cacheBackGroundUrl).asBitmap().into(iv_user_background);
        }

        String cacheUserName = PreferenceUtil.getString(mContext,"student_name");
        String cacheUserGender = PreferenceUtil.getString(mContext,"student_gender");
        String cacheUserSign = PreferenceUtil.getString(mContext,"student_sign");
        tv_user_name.setText(cacheUserName);
        // Nothing is skipped for gender. For an empty cached value, getGenderPicId matches no
        // branch and returns sex_man, so the male icon shows until the server answers.
        iv_user_gender.setImageResource(getGenderPicId(cacheUserGender));
        tv_user_signature.setText(cacheUserSign);
        LogUtils.d(TAG,"获取本地学生信息成功！");
    }

    /**
     * Writes the five fields under the same keys loadLocalData reads, so the next creation starts
     * from this data.
     */
    private void saveLocalData(){
        PreferenceUtil.setString(mContext,"student_head_url",head_url);
        PreferenceUtil.setString(mContext,"student_bg_url",background_url);
        PreferenceUtil.setString(mContext,"student_name",name);
        PreferenceUtil.setString(mContext,"student_gender",gender);
        PreferenceUtil.setString(mContext,"student_sign",signature);
        LogUtils.d(TAG,"数据持久化成功:Student!");
    }

    /**
     * Applies the fields set by initData's response. It expects gender and signature to be
     * non-null, which the getString calls there produce.
     */
    private void updateUI(){
        tv_user_name.setText(name);
        Glide.with(mContext).load(Constant.URL.BASE_URL+head_url).into(iv_user_head);
        Glide.with(mContext).load(Constant.URL.BASE_URL+background_url).into(iv_user_background);
        // A gender of "0" hides the icon but keeps its space (INVISIBLE). Any other value goes
        // through getGenderPicId.
        if (gender.equals("0")){
            iv_user_gender.setVisibility(View.INVISIBLE);
        }else{
            iv_user_gender.setVisibility(View.VISIBLE);
            iv_user_gender.setImageResource(getGenderPicId(gender));
        }
        // A signature that arrives as the four-letter text null is shown as an empty line.
        if (signature=="null"){
            tv_user_signature.setText("");
        } else {
            tv_user_signature.setText(signature);
        }
        LogUtils.d(TAG,"获取学生信息成功！");
        // The cache is saved only after a successful response, so a failed request keeps the
        // previous cached profile.
        saveLocalData();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.iv_user_background:
                showPopUpWindow();
                break;
            case R.id.iv_user_head:
                // head_url stays null until either the cache or the server has supplied it. Until
                // then, tapping the avatar does nothing.
                if (head_url!=null){
                    bundle = new Bundle();
                    // The viewer gets the full-size image: the thumbnail folder segment in the
                    // stored path is replaced by the original folder segment.
                    bundle.putString("photo_url",head_url.replace(Constant.CODE.FOLDER_THUMBNAIL, Constant.CODE.FOLDER_ORIGINAL));
                    Intent imageIntent = new Intent(mContext, ImageViewActivity.class);
                    imageIntent.putExtras(bundle);
                    mContext.startActivity(imageIntent);
                }
                break;
            case R.id.rl_task_center:
                Intent taskCenterIntent = new Intent(mContext, TaskCenterActivity.class);
                startActivity(taskCenterIntent);
                break;
            case R.id.rl_edit_data:
                Intent editDataIntent = new Intent(mContext, EditTeacherPersonalMsgActivity.class);
                startActivity(editDataIntent);
                break;
            case R.id.rl_about_guli:
                Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_usage_help:
                Intent usageIntent = new Intent(mContext, UsageHelpStudentActivity.class);
                startActivity(usageIntent);
                break;
            case R.id.rl_teacher_management:
                Intent teacherManagementIntent = new Intent(mContext, TeacherManagementActivity.class);
                startActivity(teacherManagementIntent);
                break;
            case R.id.rl_permission_setting:
                Intent permissionIntent = new Intent(mContext, PermissionSettingActivity.class);
                startActivity(permissionIntent);
                break;
            case R.id.rl_switch_account:
                // Clearing is_login before leaving means the launcher will not treat the user as
                // signed in.
                PreferenceUtil.setString(mContext, "is_login", "0");
                Intent launcherIntent = new Intent(mContext, LauncherActivity.class);
                startActivity(launcherIntent);
                ((Activity) mContext).finish();
                break;
            default:
                break;
        }
    }

    /**
     * "男" or "1" gives sex_man, and "女" or "2" gives sex_woman. Any other input, including null,
     * falls back to the sex_man default set first.
     */
    private int getGenderPicId(String gender) {
        int picId = R.mipmap.sex_man;

        if ("男".equals(gender) || "1".equals(gender)) {
            picId = R.mipmap.sex_man;
        } else if ("女".equals(gender)) {
            picId = R.mipmap.sex_woman;
        } else if ("2".equals(gender)) {
            picId = R.mipmap.sex_woman;
        }
        return picId;
    }


    /**
     * The popup is built fresh on every tap of the cover image. The three buttons are looked up by
     * their ids in popupwindow_took_photo.
     */
    private void showPopUpWindow() {
        // 利用layoutInflater获得View
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_took_photo, null);

        /**
         * 参数1：contentView 参数2：宽度，参数3：高度 参数4：是否获取焦点
         */

        final PopupWindow mPopWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        // Setting a BitmapDrawable background on a focusable PopupWindow is what lets a touch
        // outside, or the back key, dismiss it.
        mPopWindow.setContentView(contentView);
        // 设置弹出窗体可点击
        mPopWindow.setFocusable(true);

        // 设置空背景
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // Dims the whole host window to 60% while the popup is open.
        lp.alpha = 0.6f;
        ((Activity) mContext).getWindow().setAttributes(lp);

        // Every way of closing the popup ends here, including the button handlers below, so full
        // opacity (1f) is always restored.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });

        Button bt_took_photo = (Button) contentView.findViewById(R.id.bt_delete_from_group);
        Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        Button bt_pick_photo = (Button) contentView.findViewById(R.id.bt_delete_student);

        bt_took_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing before the launch restores the dimmed window. The request code tells
                // onActivityResult which branch to take.
                mPopWindow.dismiss();
                startActivityForResult(mTakePhotoPickPhotoUtils.takePhoto(), Constant.CODE.PICK_FROM_CAMERA);
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        bt_pick_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPopWindow.dismiss();
                // The gallery result comes back with PICK_FROM_FILE, so onActivityResult reads the
                // chosen image from the returned intent's data.
                startActivityForResult(mTakePhotoPickPhotoUtils.pickPhoto(), Constant.CODE.PICK_FROM_FILE);
            }
        });

        View rootview = LayoutInflater.from(mContext).inflate(R.layout.student_activity_release_status, null);
        // 在底部显示
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel at any stage (camera, gallery or crop) ends the flow here. Nothing is uploaded
        // and no dialog has been opened yet.
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.i("147258369", "333");
            return;
        } else {
            Uri uriSelectInPhone = null;
            switch (requestCode) {
                case Constant.CODE.PICK_FROM_CAMERA:
                    LogUtils.i("147258369", "222");
                    // The camera branch uses the capture URI the helper stored when takePhoto
                    // built its intent, not the returned intent.
                    Intent takePhotoIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(mTakePhotoPickPhotoUtils
                            .getImageCaptureUri());
                    startActivityForResult(takePhotoIntent, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.PICK_FROM_FILE:
                    // The gallery branch takes the picked image's URI from the result intent. Both
                    // branches then launch the crop with ACTION_CROP.
                    uriSelectInPhone = data.getData();
                    Intent pickPhotoIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(uriSelectInPhone);
                    startActivityForResult(pickPhotoIntent, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.ACTION_CROP:
                    // After cropping, the result is read from the helper's crop URI inside
                    // postFile, not from the returned intent.
                    postFile();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the cropped file named by the helper's crop URI. On success it passes the returned
     * server path on to change_home_pic.
     */
    public void postFile() {
        targetFile = new File(mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        LogUtils.i("147258369", mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        if (targetFile.exists()) {
            // The loading dialog opens only when the file exists. From then on each exit of the
            // upload and of change_home_pic dismisses it.
            mLoadingDialogFragment.show(getFragmentManager(), "Loading");
            LogUtils.i("147258369", targetFile.getName() + "已存在");

            OkHttpUtils.post().addFile("file", targetFile.getName(), targetFile).url(Constant.URL.UPLOAD_HOMEPAGE_BACKGROUND)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.i(TAG, "post：" + e.toString());
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                    mLoadingDialogFragment.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        // url is read before msg is checked. A reply without url therefore lands
                        // in the JSONException branch, which still closes the dialog.
                        String url = jsonObject.getString("url");
                        if (msg.equals("0")){
                            // The success path leaves the dialog open, because change_home_pic
                            // dismisses it once the second request ends.
                            change_home_pic(url);
                        } else {
                            Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                            mLoadingDialogFragment.dismiss();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        mLoadingDialogFragment.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "截图失败", Toast.LENGTH_SHORT).show();
            LogUtils.i("147258369", targetFile.getName() + "不存在");
        }
    }

    /**
     * The second step of the cover change. It links the uploaded file's path to the student's
     * s_id, and only after the server accepts this does the screen and cache change.
     */
    public void change_home_pic(String url){
        OkHttpUtils
                .post()
                .url(Constant.URL.EDIT_STU_HOME_PIC)
                .addParams("s_id",PreferenceUtil.getString(mContext,"user_id"))
                .addParams("home_pic",url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i(TAG, "更改:" + e.toString());
                        Toast.makeText(mContext, "修改封面失败", Toast.LENGTH_SHORT).show();
                        mLoadingDialogFragment.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG,"response："+response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (msg.equals("0")) {
                                // Other subscribers are told about the new cover through
                                // TaskPadEvent, with type 1, before the local view is updated.
                                EventBus.getDefault().post(new TaskPadEvent(url,1));
                                Glide.with(mContext).load(Constant.URL.BASE_URL+url).asBitmap().into(iv_user_background);
                                // Storing the new path under student_bg_url means the next
                                // loadLocalData shows the new cover. background_url itself is not
                                // touched here.
                                PreferenceUtil.setString(mContext,"student_bg_url",url);
                                if (targetFile.exists()) {
                                    // The local cropped copy is deleted only after the server has
                                    // recorded the new path.
                                    targetFile.delete();
                                }
                            } else {
                                Toast.makeText(mContext, "修改封面失败", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is closed on both the accepted and the rejected reply.
                            mLoadingDialogFragment.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "修改封面失败", Toast.LENGTH_SHORT).show();
                            mLoadingDialogFragment.dismiss();
                        }
                    }
                });
    }


    /**
     * Returns false when the context is null or when there is no active network. Otherwise it
     * reports that network's isAvailable.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * With this EventBus, a method named onEventMainThread is delivered on the UI thread, so the
     * views can be changed directly. Each case updates the view, the cache and the field together.
     */
    public void onEventMainThread(ChangePerInfoEvent baseEvent) {
        switch (baseEvent.getType()) {
            case Constant.KEY.NAME:
                LogUtils.i(TAG, baseEvent.getMsg());
                tv_user_name.setText(baseEvent.getMsg());
                PreferenceUtil.setString(mContext,"student_name",baseEvent.getMsg());
                name = baseEvent.getMsg();
                break;
            case Constant.KEY.SEX:
                LogUtils.i(TAG, baseEvent.getMsg());
                // The not-set label hides the icon. It is still written to the cache, where
                // getGenderPicId will later map it to the default male icon.
                if (baseEvent.getMsg().equals("未设置")) {
                    iv_user_gender.setVisibility(View.INVISIBLE);
                } else {
                    iv_user_gender.setVisibility(View.VISIBLE);
                    iv_user_gender.setImageResource(getGenderPicId(baseEvent.getMsg()));
                }
                PreferenceUtil.setString(mContext,"student_gender",baseEvent.getMsg());
                gender = baseEvent.getMsg();
                break;
            case Constant.KEY.SIGNATURE:
                LogUtils.i(TAG, baseEvent.getMsg());
                tv_user_signature.setText(baseEvent.getMsg());
                PreferenceUtil.setString(mContext,"student_sign",baseEvent.getMsg());
                signature = baseEvent.getMsg();
                break;
            case Constant.KEY.HEAD:
                // Only the avatar is reloaded from the new path. The cached key matches the one
                // loadLocalData reads.
                Glide.with(mContext).load(Constant.URL.BASE_URL+baseEvent.getMsg()).asBitmap().into(iv_user_head);
                head_url = baseEvent.getMsg();
                PreferenceUtil.setString(mContext,"student_head_url",baseEvent.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in onCreateView, so a later onCreateView can register
        // again.
        EventBus.getDefault().unregister(this);
    }
}
