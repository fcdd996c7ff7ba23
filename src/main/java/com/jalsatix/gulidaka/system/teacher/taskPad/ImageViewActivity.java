/*
 * Full-screen image viewer: it reads a relative path from the "photo_url" extra, loads BASE_URL
 * plus that path into the image with Glide, and closes when the image is tapped.
 */
package com.jalsatix.gulidaka.system.teacher.taskPad;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.utils.LogUtils;

/**
 * 全屏查看图片，点击关闭
 */
public class ImageViewActivity extends BaseActivity {

    private static final String TAG = "ImageViewActivity";

    private ImageView iv_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // getExtras() returns null when the intent carries no extras, and this line then throws;
        // the value is appended to BASE_URL as is, so it has to be a path, not a full URL.
        String photoUrl = getIntent().getExtras().getString("photo_url");
        LogUtils.d(TAG, "photo_url:" + photoUrl);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        Glide.with(this).load(Constant.URL.BASE_URL + photoUrl).into(iv_photo);
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
