/*
 * Shows an image preview in a popup centred over a parent view: first the image for currentImg
 * taken from the ImageLoader, then the one for bigImg loaded on a worker thread. The constructor
 * calls init, which sizes and shows the popup and starts that thread. The thread tries the loader
 * first, then HotdictUtil.loadInternetImg when the network is available, and posts the result to
 * the handler after WAITING_TIME. The handler refits the image view to the screen minus margins,
 * or dismisses the popup with a toast. Touching the content dismisses it and recycles and evicts
 * the large bitmap from the loader's cache.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.shotdict.Environment;

import java.lang.ref.SoftReference;

public class BigImgWindow {

	private String currentImg = null;
	private String bigImg = null;
	private View parent;
	private PopupWindow pw;
	private Context context;
	private int screenWidth = 320;
	private int screenHeight = 480;
	/**
	 * Pixel gap set on all four sides of the image view, and subtracted twice from each screen
	 * dimension when the large image is fitted.
	 */
	private int margin = 5;
	/**
	 * Minimum side for the first image. The constructor multiplies it by density, so 100 at
	 * density 1.5 becomes 150.
	 */
	private int defaultSize = 100;
	private ImageLoader imageLoader;
	private ImageView ivForBigImg;
	private ProgressBar pb;
	private final static int SHOW_BIGIMG = 1;
	private final static int ERROR_NETWORK = 2;
	/**
	 * Delay in milliseconds on both messages, so even a cached large image replaces the first one
	 * only after half a second.
	 */
	private final static int WAITING_TIME = 500;
	private final static boolean DEBUG = true;
	private static String TAG = "BigImgWindow";
	
	public BigImgWindow(Context context, View parent, PopupWindow pw,
			String currentImg, String bigImg, int screenWidth, int screenHeight,
			float density, ImageLoader loader)
	{
		this.context = context;
		this.parent = parent;
		this.pw = pw;
		this.currentImg = currentImg;
		this.bigImg = bigImg;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.defaultSize = (int)(defaultSize * density);
		this.imageLoader = loader;
		// Creating the object therefore shows the popup at once and starts loading.
		init();
	}
	
	public void init() {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.pop_bigimg, null);
		ivForBigImg = (ImageView)view.findViewById(R.id.iv);
		pb = (ProgressBar)view.findViewById(R.id.pb);
		Bitmap bm = imageLoader.loadBitmap(currentImg, false);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)ivForBigImg.getLayoutParams();
		if (bm != null) {
			ivForBigImg.setImageBitmap(bm);
			int bmW = bm.getWidth();
			int bmH = bm.getHeight();
			// An image at least defaultSize on both sides keeps its own size. Otherwise its
			// shorter side is raised to defaultSize at the same aspect: 50x80 with defaultSize 150
			// gives ratio 1.6, so 150x240; 80x50 gives ratio 0.625, so 240x150.
			if (bmW >= defaultSize && bmH >= defaultSize) {
				params.width = bmW;
				params.height = bmH;
			}
			else {
				float ratio = bmH / (bmW * 1.0f);
				if (ratio > 1.0f) {
					params.width = defaultSize;
					params.height = (int)(params.width * ratio + 0.5f);
				}
				else {
					params.height = defaultSize;
					params.width = (int)(params.height / ratio + 0.5f);
				}
			}
		}
		else {
			ivForBigImg.setImageResource(R.drawable.loading_s);
			params.width = defaultSize;
			params.height = defaultSize;
		}
		
		params.setMargins(margin, margin, margin, margin);
		ivForBigImg.setLayoutParams(params);
		pw.setContentView(view);
		pw.setBackgroundDrawable(null);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Dismissing here drops the large bitmap, so a later SHOW_BIGIMG message finds the popup
		// no longer showing and is ignored.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pw.dismiss();
				SoftReference<Bitmap> sr = imageLoader.getImageCache().get(bigImg);
				if (sr != null) {
					Bitmap bm = sr.get();
					if (bm != null) {
						LOGD(bigImg + "... recycle");
						bm.recycle();
					}
					imageLoader.getImageCache().remove(bigImg);
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		});
		
		new Thread() {
			public void run() {
				Bitmap bigBm = imageLoader.loadBitmap(bigImg, false);
				if (bigBm != null) {
					Message msg = handler.obtainMessage(SHOW_BIGIMG, bigBm);
					handler.sendMessageDelayed(msg, WAITING_TIME);
				}
				else {
					if (Environment.isNetworkAvailable(context)) {
						bigBm = HotdictUtil.loadInternetImg(bigImg);
						Message msg = handler.obtainMessage(SHOW_BIGIMG, bigBm);
						handler.sendMessageDelayed(msg, WAITING_TIME);
					}
					else {
						handler.sendEmptyMessageDelayed(ERROR_NETWORK, WAITING_TIME);
					}
				}
			}
		}.start();
	}
	
	/**
	 * The field initializer runs before the constructor body, so this Handler exists before init
	 * starts the thread. Created with no Looper argument, it is bound to the constructing thread's
	 * Looper, so handleMessage runs there rather than on the worker thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BIGIMG: {
				// The popup may already have been dismissed by a touch before the delayed message
				// arrives.
				if (pw.isShowing()) {
					// A null object comes from loadInternetImg when the download yields no bitmap.
					if (msg.obj == null || !(msg.obj instanceof Bitmap)) {
						pw.dismiss();
						Toast.makeText(context, context.getString(R.string.fail_show_bigimg), Toast.LENGTH_LONG).show();
						break;
					}
					
					Bitmap bmBig = (Bitmap)msg.obj;
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)ivForBigImg.getLayoutParams();
					
					int bmBig_W = bmBig.getWidth();
					int bmBig_H = bmBig.getHeight();
					int maxWidth = screenWidth - margin * 2;
					int maxHeight = screenHeight - margin * 2;
					
					float ratio = bmBig_H / (bmBig_W * 1.0f);
					// Images reaching either limit are scaled to fit while keeping their aspect.
					// For a 480x800 screen the limits are 470x790; a 600x400 image has ratio
					// 0.667, below 790/470, so it is width-bound: 470 wide and
					// (int)(470*0.667+0.5)=313 high.
					if (bmBig_H >= maxHeight || bmBig_W >= maxWidth) {
						if (bmBig_H / (bmBig_W * 1.0f) >= maxHeight / (maxWidth * 1.0f)) {
							params.height = maxHeight;
							params.width = (int)(params.height / ratio + 0.5f);
						}
						else {
							params.width = maxWidth;
							params.height = (int)(params.width * ratio + 0.5f);
						}
					}
					else {
						params.width = bmBig_W;
						params.height = bmBig_H;
					}
					
					params.setMargins(margin, margin, margin, margin);
					ivForBigImg.setLayoutParams(params);
					ivForBigImg.setImageBitmap(bmBig);
					pb.setVisibility(View.GONE);
				}
				break;
			}
			case ERROR_NETWORK:
				pw.dismiss();
				Toast.makeText(context, context.getString(R.string.error_network_img), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public void LOGD(String msg) {
		if (DEBUG)
			Log.d(TAG, "##" + msg);
	}

}
