package com.lorvitro.appstore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.cache.CacheFactory;
import com.lorvitro.appstore.cache.CacheService;
import com.lorvitro.appstore.cache.LocalCacheManager;
import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.service.async.ImageCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: parsing, the installed list, icons, list heights and files.
 */
public class Util {
	private static final String TAG = Util.class.getSimpleName();
	/**
	 * Two worker threads, so at most two icons are fetched at once and the rest wait in the pool's
	 * queue.
	 */
	private static final ExecutorService ICON_POOL = Executors.newFixedThreadPool(2);
	/** Rating descriptions for 0 to 5 stars. */
	private static final int[] SCORE_DESC = { R.string.comments_score_desc_very_bad,
			R.string.comments_score_desc_very_bad, R.string.comments_score_desc_bad,
			R.string.comments_score_desc_normal, R.string.comments_score_desc_good,
			R.string.comments_score_desc_very_good };

	/** One app of a list answer; the size is given in megabytes, as in the detail answer. */
	public static AppInfoItem getAppInfoItemFromJSONObject(JSONObject json) throws JSONException {
		AppInfoItem item = new AppInfoItem();
		item.setAppId(json.getString("appID"));
		item.setName(json.getString("name"));
		item.setScore((float) json.getDouble("score"));
		// The size comes as a bare number, so "0.6" becomes "0.6M". If any key here is missing,
		// JSONException is thrown and no item is made.
		item.setSize(json.getString("size") + "M");
		item.setIconUrl(json.getString("icon"));
		item.setDownloadTimes(json.getString("downloads"));
		item.setLastestVersion(json.getString("version"));
		item.setVersionCode(json.getInt("versionCode"));
		item.setUrl(json.getString("downloadUrl"));
		item.setApkPackage(json.getString("packageName"));
		return item;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Reads the installed packages into FusionField.installedPackageNames and its map. */
	public static void refreshInstalledAppList(Context context) {
		List<String> names = new ArrayList<String>();
		Map<String, PackageInfo> infos = new HashMap<String, PackageInfo>();
		// Builds fresh collections and only then swaps both fields in, rather than clearing the
		// old ones in place.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
			infos.put(info.packageName, info);
		}
		FusionField.installedPackageNames = names;
		FusionField.installedPackageNameInfoMap = infos;
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Shows the image at url in imageView once it is loaded. */
	public static void setIcon(Context context, Handler handler, final ImageView imageView,
			String url) {
		loadIcon(context, handler, url, false, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap) {
				imageView.setImageBitmap(imageBitmap);
			}
		});
	}

	/**
	 * Like setIcon for a list row, whose ImageView carries the url of its row as its tag: a row
	 * recycled for another app meanwhile keeps its own icon. With cacheOnly nothing is fetched.
	 */
	public static void setListViewIcon(Context context, Handler handler,
			final ImageView imageView, final String url, boolean cacheOnly) {
		loadIcon(context, handler, url, cacheOnly, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap) {
				// The callback can run later on the handler's thread. By then the row may show
				// another app, whose url is in the tag.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		});
	}

	/**
	 * Looks in the memory cache, then in the local file cache, then fetches the image on a worker
	 * thread, caches it in both and hands it over on the handler's thread.
	 */
	private static void loadIcon(Context context, final Handler handler, final String url,
			boolean cacheOnly, final ImageCallback callback) {
		final CacheService memory = CacheFactory.getIconCacheInstance();
		final LocalCacheManager local = LocalCacheManager.getInstance(context);
		Bitmap bitmap = (Bitmap) memory.get(url);
		if (bitmap == null) {
			// A hit in the file cache is copied into memory, so the next lookup for this url stops
			// at the first step.
			bitmap = local.readBitmapCache(url);
			if (bitmap != null) {
				memory.put(url, bitmap);
			}
		}
		// On a cache hit the callback runs at once on the caller's thread, before this method
		// returns.
		if (bitmap != null) {
			callback.imageLoaded(bitmap);
			return;
		}
		if (cacheOnly) {
			return;
		}
		// A fetch that fails or decodes to no image caches nothing and never calls the callback.
		// Failures are only logged.
		ICON_POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded != null) {
						memory.put(url, loaded);
						local.writeBitmapCache(loaded, url);
						// Views are touched only on the handler's thread, not on the pool's.
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.imageLoaded(loaded);
							}
						});
					}
				} catch (Exception e) {
					LogX.e(TAG, url + ": " + e);
				}
			}
		});
	}

	/** Gives a list that sits in a scroll view the height of all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row takes its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows: 3 rows of 40 with a divider of 2 give 120 + 2 * 2 = 124.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Words for a rating of 0 to 5 stars. */
	public static String getRatingScoreDescStr(Context context, float score) {
		// Rounds half up, then clamps, so the index stays inside SCORE_DESC: 4.4 gives 4, 4.5
		// gives 5, 7 gives 5 and -1 gives 0.
		int stars = Math.max(0, Math.min(5, Math.round(score)));
		return context.getString(SCORE_DESC[stars]);
	}

	/** Writes the Base64 text as bytes to path, making its folder. */
	public static void decoderBase64File(String base64Code, String savePath) throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		File file = new File(savePath);
		// The folder is made before the file is opened, since FileOutputStream does not create
		// missing folders.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(buffer);
		out.close();
	}
}
