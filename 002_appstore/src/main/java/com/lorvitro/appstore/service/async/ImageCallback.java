package com.lorvitro.appstore.service.async;

import android.graphics.Bitmap;

/**
 * This interface provides a callback to get the image
 * 
 */
public interface ImageCallback {
	/**
	 * 用于加载图片
	 * 
	 * @param imageBitmap
	 * 
	 */
	void imageLoaded(Bitmap imageBitmap);
}
