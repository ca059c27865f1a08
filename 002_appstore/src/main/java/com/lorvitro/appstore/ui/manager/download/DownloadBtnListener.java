package com.lorvitro.appstore.ui.manager.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.logic.model.AppInfoBean;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.model.DownloadResultItem;
import com.lorvitro.appstore.service.async.IDownloadCallback;
import com.lorvitro.appstore.service.database.DatabaseDao;
import com.lorvitro.appstore.ui.manager.impl.EmitterImpl;
import com.lorvitro.appstore.ui.manager.model.EObject;
import com.lorvitro.appstore.util.DBUtil;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download button of a list row or of the detail page. By the app's status it downloads the
 * APK (download, update), pauses the download (downloading), goes on from where it stopped
 * (pause), hands the APK to the package installer (install) or starts the app (open). The app's
 * record in AppInfo and its rows and detail page follow each step.
 */
public class DownloadBtnListener implements View.OnClickListener {
	private static final String TAG = DownloadBtnListener.class.getSimpleName();
	private final AppInfoItem item;

	public DownloadBtnListener(AppInfoItem item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		String appId = item.getAppId();
		// One APK per app, named by appId, so a paused download resumes into the same file.
		File file = new File(Environment.getExternalStorageDirectory() + FusionCode.DOWNLOAD_PATH_SD
				+ appId + ".apk");
		// The stored status, not the button's label, decides what a click does.
		int status = DBUtil.getAppStatus(appId);
		switch (status) {
		case FusionCode.STATUS_DOWNLOAD:
		case FusionCode.STATUS_UPDATE:
		case FusionCode.STATUS_PAUSE:
			if (!Util.isSdcardAvailable()) {
				Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
				break;
			}
			if (status != FusionCode.STATUS_PAUSE) {
				// a new download, not the rest of an earlier one
				file.delete();
			}
			// After a pause the partial file is kept, and fetch asks only for the bytes after it.
			AppDownload callback = new AppDownload(file);
			// Shows "connecting" at once; the stored percent is kept, and a null size leaves the
			// stored size.
			callback.save(FusionCode.STATUS_CONNECTING, null, DBUtil.getDownloadPercent(appId));
			download(appId, item.getUrl(), file, callback);
			break;
		case FusionCode.STATUS_DOWNLOADING:
			// Pausing only clears the run flag; the worker stops at its next read and reports an
			// interruption.
			FusionField.appidIsRunMap.put(appId, false);
			break;
		case FusionCode.STATUS_INSTALL:
			install(context, file.getPath());
			break;
		case FusionCode.STATUS_OPEN:
			// Null when the package is not installed or has no launcher activity.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(
					item.getApkPackage());
			if (launch == null) {
				Toast.makeText(context, R.string.package_not_installed_yet, Toast.LENGTH_SHORT)
						.show();
			} else {
				context.startActivity(launch);
			}
			break;
		default:
			break;
		}
	}

	/** Hands the APK at path to the package installer. */
	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// NEW_TASK because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Fetches url into file on a worker thread, going on after the bytes that the file already
	 * holds, for as long as FusionField.appidIsRunMap holds true for appId, and tells callback how
	 * it goes.
	 */
	public static void download(final String appId, final String url, final File file,
			final IDownloadCallback callback) {
		// Set before the thread starts, so the first check in fetch already sees true.
		FusionField.appidIsRunMap.put(appId, true);
		FusionField.downloadingAppIdSet.add(appId);
		new Thread() {
			@Override
			public void run() {
				int result = FusionCode.DOWNLOAD_FAILED;
				try {
					// A file that is whole already counts as success with no request.
					result = callback.checkDownloadExists() ? FusionCode.DOWNLOAD_SUCCESS
							: fetch(appId, url, file, callback);
				} catch (IOException e) {
					LogX.e(TAG, url + ": " + e);
				}
				// Both flags are cleared before the callback saves the new status.
				FusionField.downloadingAppIdSet.remove(appId);
				FusionField.appidIsRunMap.put(appId, false);
				DownloadResultItem data = new DownloadResultItem(file.getPath());
				if (result == FusionCode.DOWNLOAD_SUCCESS) {
					callback.onFinishDownload(data);
				} else {
					callback.onInterrupted(data);
				}
			}
		}.start();
	}

	private static int fetch(String appId, String url, File file, IDownloadCallback callback)
			throws IOException {
		file.getParentFile().mkdirs();
		// The bytes on disk are where the download resumes.
		long done = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		}
		try {
			InputStream in = conn.getInputStream();
			// A server that ignores Range answers 200 with the whole file, so start again from 0
			// and overwrite.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			// With 300000 bytes on disk and a 206 answer of 700000 bytes, total is 1000000.
			long total = done + conn.getContentLength();
			// Sizes are cut to int here, which holds only below 2 GB.
			callback.onDownloadBegin(file.getPath(), (int) total, (int) done, done > 0);
			// Appends only when resuming; otherwise the file is truncated.
			OutputStream out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int percent = -1;
			try {
				// The run flag is checked before every read, so a pause takes effect within one
				// buffer.
				for (int n; Boolean.TRUE.equals(FusionField.appidIsRunMap.get(appId))
						&& (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					// Reports only when the whole percent changes; percent starts at -1, so the
					// first buffer always reports.
					if (done * 100 / total != percent) {
						percent = (int) (done * 100 / total);
						callback.onDownloading(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A loop that stops short of total is an interruption; the partial file stays for
			// resuming.
			return done == total ? FusionCode.DOWNLOAD_SUCCESS : FusionCode.DOWNLOAD_INTERRUPTED;
		} finally {
			conn.disconnect();
		}
	}

	/** Keeps the app's record and its rows and detail page in step with its download. */
	private class AppDownload implements IDownloadCallback {
		private final File file;

		AppDownload(File file) {
			this.file = file;
		}

		/** The file is whole already: it has the size that the server gave when it began. */
		@Override
		public boolean checkDownloadExists() {
			AppInfoBean bean = DatabaseDao.queryByAppId(item.getAppId());
			// A stored size of 0 never counts, so an empty file is not taken as whole.
			return bean != null && bean.getSize() > 0 && file.length() == bean.getSize();
		}

		@Override
		public void onDownloadBegin(String file, int filesize, int downloadSize,
				boolean addOrPause) {
			// Multiplies in long: 30000000 bytes times 100 would pass int's limit.
			save(FusionCode.STATUS_DOWNLOADING, filesize, (int) (downloadSize * 100L / filesize));
		}

		@Override
		public void onDownloading(int percent) {
			save(FusionCode.STATUS_DOWNLOADING, null, percent);
		}

		@Override
		public void onFinishDownload(DownloadResultItem data) {
			// Only a success moves to install, at 100 percent.
			save(FusionCode.STATUS_INSTALL, null, 100);
		}

		@Override
		public void onInterrupted(DownloadResultItem data) {
			// A file with bytes left can resume, so pause; an empty one goes back to download.
			save(file.length() > 0 ? FusionCode.STATUS_PAUSE : FusionCode.STATUS_DOWNLOAD, null,
					DBUtil.getDownloadPercent(item.getAppId()));
		}

		/** Stores the status (and the size, when given) and shows it. */
		void save(int status, Integer size, int percent) {
			// A new bean carries only the given fields; a null size leaves the stored size.
			AppInfoBean bean = new AppInfoBean();
			bean.setAppId(item.getAppId());
			bean.setFilepath(file.getPath());
			bean.setStatus(status);
			bean.setSize(size);
			bean.setPackageName(item.getApkPackage());
			bean.setDownloadPercent(percent);
			bean.setVersionCode(item.getVersionCode());
			DatabaseDao.saveOrUpdate(bean);
			// Always marked non-UI, so each page posts the change to its own handler, whatever
			// thread saves.
			EmitterImpl.getInstance().fireEvent(FusionCode.REFRESH_SEARCH_PAGE_HANDLER_ID,
					new EObject().buildAppId(item.getAppId()).buildStatus(status)
							.buildPercent(percent).buildNonUiThread(true));
		}
	}
}
