/*
 * Lets a student publish a comment and at most one cropped photo for one task result. A photo
 * passes through camera or gallery, then a crop step, and the cropped file is kept in photoFile.
 * Publishing uploads that file first and passes the url from the reply to the status request;
 * without a photo it sends an empty url at once. On success the crop file is deleted, a
 * TodayAchievementFinishEvent is posted and the screen closes; on failure a toast is shown and the
 * screen stays open.
 */
package com.jalsatix.gulidaka.system.student.homepage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.TodayAchievementFinishEvent;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.TakePhotoPickPhotoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表今日状态：留言 + 可选的一张照片
 * 接收的参数：今日完成记录的id(task_result_id)
 * 有照片时先 uploadResultPic 再 pubTaskResult，成功后关闭 TodayAchievementActivity
 */
public class ReleaseStatusActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ReleaseStatusActivity";
    private TextView tv_cancel, tv_finish, tv_add_photo, tv_delete_photo;
    private EditText et_comment;
    private ImageView iv_photo;
    private RelativeLayout rl_photo;
    private String task_result_id;
    private TakePhotoPickPhotoUtils mTakePhotoPickPhotoUtils;
    //裁剪后的照片，null表示没有照片
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_release_status);
        // getExtras() must not be null, so this screen has to be started with a task_result_id
        // extra.
        task_result_id = getIntent().getExtras().getString("task_result_id");
        mTakePhotoPickPhotoUtils = new TakePhotoPickPhotoUtils(this, 500);
        init();
    }

    private void init() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        et_comment = (EditText) findViewById(R.id.et_comment);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_add_photo = (TextView) findViewById(R.id.tv_add_photo);
        tv_delete_photo = (TextView) findViewById(R.id.tv_delete_photo);

        tv_cancel.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        rl_photo.setOnClickListener(this);
        tv_delete_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_finish:
                release();
                break;
            case R.id.rl_photo:
                // Only the whole photo area opens the picker; tv_add_photo has no listener of its
                // own.
                mTakePhotoPickPhotoUtils.showPopupWindow(this);
                break;
            case R.id.tv_delete_photo:
                deletePhoto();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed steps are ignored, which leaves any earlier photo in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.CODE.PICK_FROM_CAMERA://拍照
                    // The camera wrote to the utility's capture uri, so the returned intent is not
                    // read here and the image goes straight on to cropping.
                    Intent takePhotoIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(
                            mTakePhotoPickPhotoUtils.getImageCaptureUri());
                    startActivityForResult(takePhotoIntent, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.PICK_FROM_FILE://从文件中选取图片
                    // The gallery returns the chosen image's uri in the intent, so data must be
                    // non-null for an OK result here.
                    Uri uriSelectInPhone = data.getData();
                    Intent pickPhotoIntent = mTakePhotoPickPhotoUtils.startPhotoZoom(uriSelectInPhone);
                    startActivityForResult(pickPhotoIntent, Constant.CODE.ACTION_CROP);
                    break;
                case Constant.CODE.ACTION_CROP://显示裁剪后的图片，发表时上传
                    showPhoto();
                    break;
            }
        }
    }

    private void showPhoto() {
        // The crop output is read from the utility's crop uri, not from the intent returned by the
        // crop step.
        File cropFile = new File(mTakePhotoPickPhotoUtils.getImageCropUri().getPath());
        // A missing crop file keeps the previous photoFile unchanged and only shows an error
        // toast.
        if (cropFile.exists()) {
            photoFile = cropFile;
            iv_photo.setImageBitmap(BitmapFactory.decodeFile(cropFile.getPath()));
            tv_add_photo.setVisibility(View.GONE);
            tv_delete_photo.setVisibility(View.VISIBLE);
        } else {
            LogUtils.e(TAG, cropFile.getName() + "不存在");
            Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void deletePhoto() {
        // Only forgets the file; the cropped image stays on disk, and a later successful publish
        // will not delete it because photoFile is then null.
        photoFile = null;
        iv_photo.setImageDrawable(null);
        tv_add_photo.setVisibility(View.VISIBLE);
        tv_delete_photo.setVisibility(View.GONE);
    }

    //发表状态：有照片先上传照片
    private void release() {
        if (photoFile != null) {
            postFile();
        } else {
            // With no photo, the status is published with an empty finish_photo value and no
            // upload request.
            publish("");
        }
    }

    private void postFile() {
        // A failed upload stops the chain. publish only runs when the upload reply has msg "0",
        // and it uses that reply's url field.
        OkHttpUtils.post()
                .addFile("file", photoFile.getName(), photoFile)
                .url(Constant.URL.UPLOAD_TASK_PIC)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "upload photo:" + e.toString());
                        Toast.makeText(ReleaseStatusActivity.this, "上传照片失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(TAG, "upload photo:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("msg").equals("0")) {
                                publish(jsonObject.getString("url"));
                            } else {
                                Toast.makeText(ReleaseStatusActivity.this, "由于系统原因，上传照片失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Called directly when there is no photo, or from the upload callback with the server url.
     */
    private void publish(String photo_url) {
        OkHttpUtils.post()
                .url(Constant.URL.PUBLISH_TASK_STATUS)
                .addParams("task_result_id", task_result_id)
                .addParams("comments", et_comment.getText().toString().trim())
                .addParams("finish_photo", photo_url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "publish:" + e.toString());
                        Toast.makeText(ReleaseStatusActivity.this, "发表状态失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(TAG, "publish:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("msg").equals("0")) {
                                // photoFile is read when the reply arrives, so a photo removed in
                                // the meantime is not deleted.
                                if (photoFile != null && photoFile.exists()) {
                                    photoFile.delete();
                                }
                                Toast.makeText(ReleaseStatusActivity.this, "发表状态成功", Toast.LENGTH_SHORT).show();
                                // Posted so the screen subscribed to this event can close together
                                // with this one.
                                EventBus.getDefault().post(new TodayAchievementFinishEvent());
                                finish();
                            } else {
                                Toast.makeText(ReleaseStatusActivity.this, "由于系统原因，发表状态失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
    }
}
