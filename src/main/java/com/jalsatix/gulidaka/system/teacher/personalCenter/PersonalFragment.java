/*
 * Shows the signed-in teacher's profile: name, gender icon, signature, avatar and cover image. It
 * also opens the other teacher screens and lets the teacher replace the cover image. When the view
 * is created, values cached in PreferenceUtil are drawn first, and then GET_TEACHER_INFO is
 * requested asynchronously; a successful reply redraws the views and rewrites the same cache keys.
 * ChangePerInfoEvent messages from EventBus update single fields in the views, in the fields and
 * in the cache together. A cover change runs camera or gallery, then crop, then file upload, then
 * a second request that stores the returned url as home_pic. newInstance must run before the view
 * is created, because everything reads the static context it stores.
 */
package com.jalsatix.gulidaka.system.teacher.personalCenter;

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

/**
 * 教师个人信息界面
 */
public class PersonalFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "PersonalFragment";
    /**
     * Static, so every instance shares whatever context the latest newInstance call passed; the
     * casts in showPopUpWindow and the change-account branch need it to be the hosting Activity.
     */
    private static Context mContext;

    private RelativeLayout rl_edit_data;
    private RelativeLayout rl_task_center;
    private RelativeLayout rl_change_account;
    private RelativeLayout rl_about_guli;
    private RelativeLayout rl_usage_help;

    private ImageView iv_user_background;
    private ImageView iv_user_head;
    private ImageView iv_user_gender;

    private TextView tv_user_name;
    private TextView tv_user_signature;


    private LoadingDialogFragment mLoadingDialogFragment;

    /**
     * Latest known profile values, filled from the cache, from the server reply or from events;
     * saveLocalData writes them back, and head_url also feeds the large-avatar viewer.
     */
    private String name;
    private String head_url;
    private String background_url;
    private String gender;
    private String signature;

    /**
     * Crop output file set by postFile; change_home_pic reads it again to delete the file once the
     * server accepts the new cover.
     */
    private File targetFile;
    private TakePhotoPickPhotoUtils mTakePhotoPickPhotoUtils;
    //初始化传来的上下文
    public static PersonalFragment newInstance(Context context) {

        Bundle args = new Bundle();

        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        // The context is kept in a static field rather than in the arguments Bundle, so it is set
        // only when newInstance is called and not when the system recreates the fragment.
        mContext = context;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_teacher_personal_center,container,false);
        //注册EventBus
        EventBus.getDefault().register(this);

        // One instance is created per view and shared by the popup and onActivityResult, so the
        // capture and crop URIs it remembers carry over between the camera, gallery and crop
        // requests.
        mTakePhotoPickPhotoUtils = new TakePhotoPickPhotoUtils(mContext,500);

        rl_edit_data = (RelativeLayout)view.findViewById(R.id.rl_edit_data);
        rl_task_center = (RelativeLayout)view.findViewById(R.id.rl_task_center);
        rl_change_account = (RelativeLayout)view.findViewById(R.id.rl_change_account);
        rl_about_guli = (RelativeLayout)view.findViewById(R.id.rl_about_guli);
        rl_usage_help = (RelativeLayout)view.findViewById(R.id.rl_usage_help);


        iv_user_background = (ImageView)view.findViewById(R.id.iv_user_background);
        iv_user_head = (ImageView)view.findViewById(R.id.iv_user_head);
        iv_user_gender = (ImageView)view.findViewById(R.id.iv_user_gender);

        tv_user_name = (TextView)view.findViewById(R.id.tv_user_name);
        tv_user_signature = (TextView)view.findViewById(R.id.tv_user_signature);

        rl_edit_data.setOnClickListener(this);
        rl_task_center.setOnClickListener(this);
        rl_change_account.setOnClickListener(this);
        rl_about_guli.setOnClickListener(this);
        rl_usage_help.setOnClickListener(this);
        iv_user_background.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);

        mLoadingDialogFragment = new LoadingDialogFragment();
        // Runs after every view is found, because loadLocalData writes into those views straight
        // away.
        initData();
        return view;
    }
    //联网请求老师信息
    private void initData() {
        //首先加载本地数据
        loadLocalData();
        //加载数据
        String teacherId = PreferenceUtil.getString(mContext,"user_id");
        // The request is asynchronous; the cached values stay on screen until the reply arrives,
        // and on a network error only a log line is written.
        OkHttpUtils.post()
                .url(Constant.URL.GET_TEACHER_INFO)
                .addParams("t_id", teacherId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d(TAG, "response:"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // msg "0" means success and "1" shows an error toast; any other value
                            // is ignored, and a parse error is only printed, so the cached display
                            // stays.
                            if ("0".equals(msg)) {
                                JSONObject tch = jsonObject.getJSONObject("tchInfo");
                                // All five keys must be present; if any is missing, getString
                                // throws, updateUI is skipped and nothing is saved.
                                name = tch.getString("t_name");
                                head_url = tch.getString("head_logo");
                                background_url = tch.getString("home_pic");
                                gender = tch.getString("gender");
                                signature = tch.getString("signature");
                                updateUI();
                            } else if ("1".equals(msg)) {
                                Toast.makeText(mContext, "系统出现错误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //加载本地数据
    private void loadLocalData(){
        //读取本地头像url
        String cacheHeadUrl = PreferenceUtil.getString(mContext,"teacher_head_url");
        // Only a non-empty cached path is loaded. head_url is set here as well, so tapping the
        // avatar works before the server replies; a failed load shows the gray_guli placeholder.
        if(!"".equals(cacheHeadUrl)){
            head_url = cacheHeadUrl;
            Glide.with(mContext).load(Constant.URL.BASE_URL + cacheHeadUrl).asBitmap().error(R.mipmap.gray_guli).into(iv_user_head);
        }
        //读取本地背景图url
        String cacheBackGroundUrl = PreferenceUtil.getString(mContext,"teacher_bg_url");
        if(!"".equals(cacheBackGroundUrl)){
            background_url = cacheBackGroundUrl;
            Glide.with(mContext).load(Constant.URL.BASE_URL + cacheBackGroundUrl).asBitmap().error(R.mipmap.splash).into(iv_user_background);
        }
        //设置本地用户名
        String cacheUserName = PreferenceUtil.getString(mContext,"teacher_name");
        //设置本地性别
        String cacheUserGender = PreferenceUtil.getString(mContext,"teacher_gender");
        //设置本地签名
        String cacheUserSign = PreferenceUtil.getString(mContext,"teacher_sign");
        tv_user_name.setText(cacheUserName);
        // The cached values "0" and "未设置" hide the icon; any other value, an empty one included,
        // shows the icon that getGenderPicId picks, which is the man icon for unknown values.
        iv_user_gender.setVisibility("0".equals(cacheUserGender) || "未设置".equals(cacheUserGender) ? View.INVISIBLE : View.VISIBLE);
        iv_user_gender.setImageResource(getGenderPicId(cacheUserGender));
        tv_user_signature.setText(cacheUserSign);

        LogUtils.d(TAG, "获取本地老师信息成功！");
    }
    //刷新完数据后保存到本地
    private void saveLocalData(){
        // These keys are the same ones loadLocalData reads and onEventMainThread writes, so the
        // next launch starts from the last known profile.
        PreferenceUtil.setString(mContext,"teacher_head_url",head_url);//头像url
        PreferenceUtil.setString(mContext,"teacher_bg_url",background_url);//背景图url
        PreferenceUtil.setString(mContext,"teacher_name",name);//姓名
        PreferenceUtil.setString(mContext,"teacher_gender",gender);//性别
        PreferenceUtil.setString(mContext,"teacher_sign",signature);//签名
        LogUtils.d(TAG, "数据持久化成功:"+"Teacher!");

    }
    /** 首页界面刷新UI*/
    private void updateUI() {
        tv_user_name.setText(name);
        // The server sends relative paths, so BASE_URL is prefixed to them; unlike loadLocalData,
        // these loads set no error placeholder.
        Glide.with(mContext).load(Constant.URL.BASE_URL+head_url).into(iv_user_head);
        Glide.with(mContext).load(Constant.URL.BASE_URL+background_url).into(iv_user_background);
        // Server gender "0" hides the icon; the icon is only refreshed when it is shown.
        if (gender.equals("0")) {
            iv_user_gender.setVisibility(View.INVISIBLE);
        } else {
            iv_user_gender.setVisibility(View.VISIBLE);
            iv_user_gender.setImageResource(getGenderPicId(gender));
        }
        // A signature that arrives as the text "null" is displayed as empty, but the field keeps
        // the text and saveLocalData stores it.
        if ("null".equals(signature)) {
            tv_user_signature.setText("");
        } else {
            tv_user_signature.setText(signature);
        }
        LogUtils.d(TAG, "获取老师信息成功！");
        //保存数据到本地
        saveLocalData();
    }
    /** 获取性别图标id*/
    private int getGenderPicId(String gender){
        // Starts from the man icon, so null and unrecognised values fall back to it. "男" or "1"
        // keep the man icon; "女" or "2" switch to the woman icon. For example, "2" skips the first
        // two tests and returns sex_woman.
        int genderPicId = R.mipmap.sex_man;
        if (("男").equals(gender)||("1").equals(gender)) {
            genderPicId = R.mipmap.sex_man;
        } else if (("女").equals(gender)) {
            genderPicId=R.mipmap.sex_woman;
        }else if(("2").equals(gender)){
            genderPicId = R.mipmap.sex_woman;
        }
        return genderPicId;
    }
    /** 显示选择拍照或者相册的Popup*/
    private void showPopUpWindow() {
        // In this layout, the button with id bt_delete_from_group starts the camera and
        // bt_delete_student opens the gallery, as wired below.
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_took_photo, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        //设置焦点
        mPopWindow.setFocusable(true);
        //设置背景
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置背景颜色变化
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // Dims the host window to 60% while the popup is open. The dismiss listener restores full
        // opacity, so every way of closing it, buttons or outside touch, undoes the dimming.
        lp.alpha = 0.6f;
        ((Activity) mContext).getWindow().setAttributes(lp);
        //设置消失监听
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });
        //设置popupWindow中的控件
        Button bt_took_photo = (Button) contentView.findViewById(R.id.bt_delete_from_group);
        Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        Button bt_pick_photo = (Button) contentView.findViewById(R.id.bt_delete_student);
        //设置控件点击事件
        bt_took_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消失
                mPopWindow.dismiss();
                // Started through the fragment, so the result comes back to this fragment's
                // onActivityResult under PICK_FROM_CAMERA.
                startActivityForResult(mTakePhotoPickPhotoUtils.takePhoto(), Constant.CODE.PICK_FROM_CAMERA);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消失
                mPopWindow.dismiss();
            }
        });
        bt_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消失
                mPopWindow.dismiss();
                // The gallery result comes back as PICK_FROM_FILE, and the chosen image's Uri is
                // in the result Intent's data.
                startActivityForResult(mTakePhotoPickPhotoUtils.pickPhoto(), Constant.CODE.PICK_FROM_FILE);
            }
        });


        //获取根view
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.student_activity_release_status, null);
        // The inflated layout serves only as the parent view handed to showAtLocation, which
        // places the popup at the bottom edge with no offset.
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM,
                0, 0);
    }
    /** EventBus事件处理*/
    //接受Event事件修改老师信息
    public void onEventMainThread(ChangePerInfoEvent baseEvent){
        // Each handled type updates the view, the cache key and the field together, so a later
        // saveLocalData does not bring back an old value; types other than these four are ignored.
        switch (baseEvent.getType()){
            case Constant.KEY.NAME://修改姓名
                LogUtils.i(TAG, baseEvent.getMsg());
                tv_user_name.setText(baseEvent.getMsg());
                PreferenceUtil.setString(mContext,"teacher_name",baseEvent.getMsg());
                name = baseEvent.getMsg();
                break;
            case Constant.KEY.SEX://修改性别
                LogUtils.i(TAG,baseEvent.getMsg());
                // Only "未设置" hides the icon here; unlike loadLocalData, "0" does not, so it is
                // shown with the default man icon.
                if(baseEvent.getMsg().equals("未设置")){
                    iv_user_gender.setVisibility(View.INVISIBLE);
                }else {
                    iv_user_gender.setVisibility(View.VISIBLE);
                    iv_user_gender.setImageResource(getGenderPicId(baseEvent.getMsg()));
                }
                PreferenceUtil.setString(mContext, "teacher_gender", baseEvent.getMsg());
                gender = baseEvent.getMsg();
                break;
            case Constant.KEY.SIGNATURE://修改个性签名
                LogUtils.i(TAG,baseEvent.getMsg());
                tv_user_signature.setText(baseEvent.getMsg());
                PreferenceUtil.setString(mContext,"teacher_sign",baseEvent.getMsg());
                signature = baseEvent.getMsg();
                break;
            case Constant.KEY.HEAD://修改头像
                // The message is a relative avatar path, so BASE_URL is prefixed to it, as in
                // updateUI.
                Glide.with(mContext).load(Constant.URL.BASE_URL+baseEvent.getMsg()).asBitmap().into(iv_user_head);
                head_url = baseEvent.getMsg();
                PreferenceUtil.setString(mContext,"teacher_head_url",baseEvent.getMsg());
                break;
        }
    }
    /** 网络监测*/
    public boolean isNetworkConnected(Context context) {
        // Returns false when the context is null or no network is active; otherwise it reports
        // whether the active network is available.
        if(context != null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if(mNetworkInfo !=null){
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_task_center://任务列表
                Intent taskCenterIntent = new Intent(mContext, TeacherTaskCenterActivity.class);
                startActivity(taskCenterIntent);
                break;
            case R.id.iv_user_background://修改封面
                showPopUpWindow();
                break;
            case R.id.iv_user_head://查看大头像
                // head_url stays null until the cache or the server fills it, and until then a tap
                // does nothing. Swapping the thumbnail folder segment for the original folder
                // segment makes the viewer load the full-size image.
                if(head_url!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("photo_url",head_url.replace(Constant.CODE.FOLDER_THUMBNAIL, Constant.CODE.FOLDER_ORIGINAL));//将原图的url传递
                    Intent imageViewIntent = new Intent(mContext, ImageViewActivity.class);
                    imageViewIntent.putExtras(bundle);
                    mContext.startActivity(imageViewIntent);
                }
                break;
            case R.id.rl_edit_data://修改个人信息
                Intent editTchMag = new Intent(mContext, EditTeacherPersonalMsgActivity.class);
                startActivity(editTchMag);
                break;
            case R.id.rl_about_guli://关于古力
                Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_usage_help://使用说明
                Intent usageIntent = new Intent(mContext,UsageHelpTeacherActivity.class);
                startActivity(usageIntent);
                break;
            case R.id.rl_change_account://切换账号
                Intent launcherIntent = new Intent(mContext, LauncherActivity.class);
                startActivity(launcherIntent);
                // The login flag is cleared and the host Activity is finished, so Back from the
                // launcher cannot return to this profile.
                PreferenceUtil.setString(mContext, "is_login", "0");
                ((Activity)mContext).finish();
                break;
        }
    }
    /** AcitvityResult 回调*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //未成功返回时不处理
        if (resultCode != Activity.RESULT_OK) {
            // Cancelled or failed results of every request code, crop included, stop here without
            // uploading.
            LogUtils.i("147258369", "333截图失败kkk");
            return;
        }
        switch (requestCode) {
            case Constant.CODE.PICK_FROM_CAMERA://拍照之后
                // The camera result is read from the capture Uri the utils object stored when
                // takePhoto built the intent, not from the returned Intent; the cropped image
                // returns as ACTION_CROP.
                Intent first_intent = mTakePhotoPickPhotoUtils.startPhotoZoom(mTakePhotoPickPhotoUtils.getImageCaptureUri());
                startActivityForResult(first_intent, Constant.CODE.ACTION_CROP);//转向截图程序
                break;
            case Constant.CODE.PICK_FROM_FILE://从相册选择后
                //获取图片的Uri
                Uri uriSelectInPhone = data.getData();
                Intent second_intent = mTakePhotoPickPhotoUtils.startPhotoZoom(uriSelectInPhone);
                startActivityForResult(second_intent, Constant.CODE.ACTION_CROP);//转向截图程序
                break;
            case Constant.CODE.ACTION_CROP://截图后
                // The crop writes to the utils object's crop Uri, which postFile turns into the
                // file to upload.
                postFile();
                break;
            default:
                break;

        }

    }
    //上传图片
    public void postFile() {
        // The crop Uri path is read as a local file; if no file exists there, only a log line is
        // written and no dialog is shown.
        targetFile = new File(mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());//生成文件
        LogUtils.i("147258369", mTakePhotoPickPhotoUtils.getImageCropUri().getPath().toString());
        if (targetFile.exists()) {

            // Once shown, the dialog is dismissed on every outcome: here for an error, a non-"0"
            // msg or bad JSON, and in change_home_pic when msg is "0".
            mLoadingDialogFragment.show(this.getFragmentManager(), "Loading");
            LogUtils.i("147258369", targetFile.getName() + "已存在");
            OkHttpUtils
                    .post()
                    .addFile("file", targetFile.getName(), targetFile)
                    .url(Constant.URL.UPLOAD_HOMEPAGE_BACKGROUND)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.i("147258369", e.toString());

                            Toast.makeText(mContext, "修改封面失败", Toast.LENGTH_SHORT).show();
                            mLoadingDialogFragment.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // "url" is read before msg is checked, so a reply without it goes
                                // to the catch branch and the cover is not changed.
                                String url = jsonObject.getString("url");
                                if (msg.equals("0"))
                                    change_home_pic(url);
                                else
                                    mLoadingDialogFragment.dismiss();
                            } catch (JSONException je) {
                                je.printStackTrace();
                                mLoadingDialogFragment.dismiss();
                            }

                        }
                    });
        } else {
            LogUtils.i("147258369", targetFile.getName() + "不存在");
        }

    }
    //更改封面，向服务器请求
    public void change_home_pic(final String url) {
        // Second step: stores the uploaded file's url as the teacher's home_pic, keyed by the
        // user_id from preferences.
        OkHttpUtils
                .post()
                .url(Constant.URL.EDIT_TEA_HOME_PIC)
                .addParams("t_id", PreferenceUtil.getString(mContext, "user_id"))
                .addParams("home_pic", url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("PersonalFragment", e.toString());
                        Toast.makeText(mContext, "修改封面失败", Toast.LENGTH_SHORT).show();
                        mLoadingDialogFragment.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (msg.equals("0")) {
                                //发送EventBus的消息
                                EventBus.getDefault().post(new TaskPadEvent(url, 1));
                                Glide.with(mContext).load(Constant.URL.BASE_URL + url).asBitmap().into(iv_user_background);
                                // Caches the new cover path, so the next loadLocalData shows it
                                // before the server replies.
                                PreferenceUtil.setString(mContext, "teacher_bg_url", url);
                                // The crop file is deleted only after the server confirms; on
                                // failure it stays on disk.
                                if (targetFile.exists()) {//若存在
                                    targetFile.delete();//则删除
                                }

                            } else {
                                Toast.makeText(mContext, "修改封面失败", Toast.LENGTH_SHORT).show();
                            }
                            mLoadingDialogFragment.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingDialogFragment.dismiss();
                        }
                    }
                });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }
}
