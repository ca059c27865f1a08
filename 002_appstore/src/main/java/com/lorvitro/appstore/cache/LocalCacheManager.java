package com.lorvitro.appstore.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.StringUtils;
import com.lorvitro.appstore.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * implements real cache for a file with the return of bitmap. including the init
 * the clear all localcache, delete cache by, write a bitmap to file and has the
 * bitmap by drawable.
 */
public class LocalCacheManager {
	private static final String TAG = ">>>>>CacheManager<<<<<"; // log tag
	private static final String REASON = " reason:"; // log info
	private static final String REASON_EXISTS = "cache file exists";// log info
	public static final String CACHE_DIR = "local_icon_cache";
	private static final String ICON_URL_SEC = "tpf/share";
	private static LocalCacheManager instance;
	private static File mApplicationDir;

	private LocalCacheManager() {
	}

	/**
	 * by Context to get the instance of LocalCacheManager
	 * 
	 * @param context
	 * @return the instance of LocalCacheManager
	 */
	public static synchronized LocalCacheManager getInstance(Context context) {
		// The directory is resolved only on the first call, so later contexts are ignored and
		// mApplicationDir stays shared by every instance method.
		if (instance == null) {
			instance = new LocalCacheManager();
			File cacheDir = context.getCacheDir();
			mApplicationDir = new File(cacheDir.getAbsolutePath()
					+ File.separator + CACHE_DIR);
			if (!mApplicationDir.exists()) {
				// A failed mkdirs is only logged; later writes then fail quietly and reads return
				// null.
				if (!mApplicationDir.mkdirs()) {
					LogX.i(TAG, "make cache dir failed");
				}
			}
		}
		return instance;
	}

	/**
	 * by a bitmap and url to write a bitmap to file
	 * 
	 * @param bitmap
	 * @param url
	 * @return true or false
	 */
	public boolean writeBitmapCache(Bitmap bitmap, String url) {
		boolean written = false;
		// A null bitmap writes nothing and returns false.
		if (bitmap != null) {
			File bitmapCache = new File(mApplicationDir + File.separator
					+ format(url));
			// An existing file is never overwritten, so a changed image under the same url keeps
			// the old cached copy until delCacheByUrl removes it.
			if (!bitmapCache.exists()) {
				FileOutputStream out = null;
				try {
					byte[] bytes = Util.bitmapToBytes(bitmap);
					out = new FileOutputStream(bitmapCache);
					out.write(bytes);
					out.flush();
					written = true;
				} catch (IOException e) {
					// A partly written file would otherwise stay as the cached image for good.
					bitmapCache.delete();
				} finally {
					if (null != out)
						try {
							out.close();
						} catch (IOException e) {
						}
				}
			} else {
				LogX.i(TAG, "writeCache failed" + bitmapCache.toString()
						+ REASON + REASON_EXISTS);
			}
		}
		return written;
	}

	/**
	 * by url and a bitmap from drawable to write a bitmap in file
	 * 
	 * @param drawable
	 * @param url
	 * @return true or false
	 */
	public boolean writeDrawableCache(Drawable drawable, String url) {
		boolean written = false;
		if (drawable != null) {
			// Only BitmapDrawable is supported; any other Drawable subclass throws
			// ClassCastException here.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bt = bd.getBitmap();
			written = writeBitmapCache(bt, url);
		}
		return written;
	}

	/**
	 * by url to read cache file with out a bitmap
	 * 
	 * @param url
	 * @return a bitmap
	 */
	public Bitmap readBitmapCache(String url) {
		Bitmap bitmap = null;
		try {
			// decodeFile returns null when the file is missing or unreadable, so null means a
			// cache miss.
			bitmap = BitmapFactory.decodeFile(mApplicationDir + File.separator
					+ format(url));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * by url to read a cache from file by drawable
	 * 
	 * @param url
	 * @return a bitmap from drawable
	 */
	public Drawable readDrawableCache(String url) {
		// When nothing is cached the drawable still gets built, wrapping a null bitmap, so callers
		// cannot test the result for null.
		return new BitmapDrawable(readBitmapCache(url));
	}

	/**
	 * to clear all the caches
	 */
	public void clearAllCache() {
		// listFiles returns null if the directory is missing or unreadable: nothing to clear.
		File[] files = mApplicationDir.listFiles();
		if (files == null) {
			return;
		}
		LogX.i(TAG, "files size:" + files.length);
		for (int i = 0; i < files.length; i++) {
			if (files[i].exists()) {
				// The result of delete is ignored, so files that could not be removed are still
				// logged as cleared.
				files[i].delete();
				LogX.d(TAG, "clearAllCache:" + files[i].toString());
			}
		}
	}

	/**
	 * by url to delete the cache
	 * 
	 * @param url
	 */
	public void delCacheByUrl(String url) {
		File file = new File(mApplicationDir + File.separator + format(url));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * by url to formate the url in a certain rule
	 * 
	 * @param url
	 * @return return the formated url
	 */
	private String format(String url) {
		// Null or empty urls are returned unchanged, so every such url maps to the cache directory
		// path itself.
		if (!StringUtils.isEmpty(url)) {
			// For urls holding the marker, only the part after its first occurrence names the
			// file, so hosts before it do not change the key.
			if (url.contains(ICON_URL_SEC)) {
				int index = url.indexOf(ICON_URL_SEC);
				String rest = null;
				if (index < url.length()) {
					rest = url.substring(index + ICON_URL_SEC.length());
				}
				if (!StringUtils.isEmpty(rest)) {
					// Slashes, colons and dots are removed to give a flat file name, e.g.
					// "tpf/share/a/b.png" becomes "abpng"; distinct urls can collide.
					url = rest.replaceAll("/", "").replaceAll(":", "")
							.replace(".", "");
				} else {
					// When nothing follows the marker, rest is empty and the cache path ends in a
					// bare separator.
					url = rest;
				}
			} else {
				url = url.replaceAll("/", "").replaceAll(":", "").replace(".",
						"");
			}
		}
		return url;
	}
}
