package com.jalsatix.gulidaka.system.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalsatix.gulidaka.system.constant.Constant;

import java.io.File;

/**
 * Builds the camera (request 0), gallery (request 1) and crop (request 2) intents. The camera
 * shot and the cropped picture are files in the app's picture folder on external storage, so
 * their Uris are file: Uris.
 */
public class TakePhotoPickPhotoUtils {

    private static final String CAPTURE_FILE_NAME = "take_photo.jpg";
    private static final String CROP_FILE_NAME = "crop_photo.jpg";

    private int mSize;
    private Uri mImageCaptureUri;
    private Uri mImageCropUri;

    /**
     * @param size width and height in pixels of the cropped picture
     */
    public TakePhotoPickPhotoUtils(Context context, int size) {
        mSize = size;
        File folder = new File(Environment.getExternalStorageDirectory() + Constant.FOLDER.PICTURES_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        mImageCaptureUri = Uri.fromFile(new File(folder, CAPTURE_FILE_NAME));
        mImageCropUri = Uri.fromFile(new File(folder, CROP_FILE_NAME));
    }

    public Intent takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return intent;
    }

    public Intent pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Square crop of uri, written to the crop file as a size x size JPEG.
     */
    public Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mSize);
        intent.putExtra("outputY", mSize);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    public Uri getImageCaptureUri() {
        return mImageCaptureUri;
    }

    public Uri getImageCropUri() {
        return mImageCropUri;
    }
}
