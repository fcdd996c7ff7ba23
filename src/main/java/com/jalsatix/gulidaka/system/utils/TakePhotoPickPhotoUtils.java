/*
 * Builds the intents for taking a photo, picking one from the gallery and cropping it to a square.
 * The constructor fixes two file Uris in the app's picture folder: the camera writes there and the
 * crop app writes there. The getters let the caller find those files once the results come back.
 * showPopupWindow is the user-facing entry point: it dims the activity, offers camera or gallery,
 * and starts the chosen intent for result with a request code from Constant.CODE.
 */
package com.jalsatix.gulidaka.system.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.constant.Constant;

import java.io.File;

/**
 * Builds the camera (request 0), gallery (request 1) and crop (request 2) intents. The camera
 * shot and the cropped picture are files in the app's picture folder on external storage, so
 * their Uris are file: Uris.
 */
public class TakePhotoPickPhotoUtils {

    /**
     * Fixed names, so each new shot or crop overwrites the previous file.
     */
    private static final String CAPTURE_FILE_NAME = "take_photo.jpg";
    private static final String CROP_FILE_NAME = "crop_photo.jpg";

    /**
     * Used as both outputX and outputY of the crop, in pixels.
     */
    private int mSize;
    private Uri mImageCaptureUri;
    private Uri mImageCropUri;

    /**
     * @param size width and height in pixels of the cropped picture
     */
    public TakePhotoPickPhotoUtils(Context context, int size) {
        mSize = size;
        // The folder path is joined by plain string concatenation; no separator is added here.
        File folder = new File(Environment.getExternalStorageDirectory() + Constant.FOLDER.PICTURES_FOLDER);
        // The folder is created up front so the camera and crop apps have somewhere to write their
        // files.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Both Uris are fixed once here, so the intent built by takePhoto and the getter after the
        // result always point at the same file.
        mImageCaptureUri = Uri.fromFile(new File(folder, CAPTURE_FILE_NAME));
        mImageCropUri = Uri.fromFile(new File(folder, CROP_FILE_NAME));
    }

    public Intent takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app saves the full image to the capture file instead
        // of returning a small bitmap in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return intent;
    }

    public Intent pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The chosen image comes back as a Uri in the result intent's data; no file here receives
        // it.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Square crop of uri, written to the crop file as a size x size JPEG.
     */
    public Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the crop app open a content Uri, such as one returned by the gallery
        // pick.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // An aspect of 1:1 together with equal outputX and outputY gives a size x size square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mSize);
        intent.putExtra("outputY", mSize);
        // With return-data false, the crop app writes the picture to the crop file and does not
        // place the bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * Shows the take photo / choose from album popup at the bottom of the activity, which starts the
     * chosen app for result (Constant.CODE.PICK_FROM_CAMERA or PICK_FROM_FILE).
     */
    public void showPopupWindow(final Activity activity) {
        // The layout is inflated without a parent; the PopupWindow's MATCH_PARENT width and
        // WRAP_CONTENT height then size it.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_took_photo, null);
        // The last argument makes the popup focusable; together with the background drawable set
        // next, a touch outside the popup can close it.
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置背景颜色变暗
        setAlpha(activity, 0.6f);
        // Every way the popup closes ends here, so the dimming set above is always undone.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(activity, 1f);
            }
        });
        //bt_delete_from_group为拍照，bt_delete_student为从相册选择
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons dismiss the popup first, so bt_cancel only closes it and the
                // listener restores the alpha.
                mPopWindow.dismiss();
                if (v.getId() == R.id.bt_delete_from_group) {
                    activity.startActivityForResult(takePhoto(), Constant.CODE.PICK_FROM_CAMERA);
                } else if (v.getId() == R.id.bt_delete_student) {
                    activity.startActivityForResult(pickPhoto(), Constant.CODE.PICK_FROM_FILE);
                }
            }
        };
        contentView.findViewById(R.id.bt_delete_from_group).setOnClickListener(listener);
        contentView.findViewById(R.id.bt_delete_student).setOnClickListener(listener);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(listener);
        // The popup is anchored to the activity's decor view and shown across the full width at
        // the bottom.
        mPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Changing the window's alpha fades the whole activity window; 0.6 dims it while the popup is
     * open and 1 restores it.
     */
    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public Uri getImageCaptureUri() {
        return mImageCaptureUri;
    }

    public Uri getImageCropUri() {
        return mImageCropUri;
    }
}
