/*
 * Three callbacks: success overloaded for a Bitmap or a File, plus an argument-free failure.
 */
package com.jalsatix.gulidaka.system.callback;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageDownLoadCallBack{

	public void onDownLoadSuccess(Bitmap bitmap);

	public void onDownLoadSuccess(File file);
	
	public void onDownLoadFailed();
}
