/*
 * Hosts the store's four tab screens as child activities of an ActivityGroup and runs the app's
 * start-up work. Before the layout exists, onCreate fills the shared FusionField values, opens the
 * database into DatabaseDao.db, reconciles stored statuses and sends two update requests. Their
 * replies arrive on mUpdateHandler, which marks apps for update and can offer a download of a
 * newer client. Back or the logo asks for confirmation before finishing, and onDestroy resets the
 * shared download maps and sets.
 */
package com.lorvitro.appstore.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.broadcast.AppChangedReciver;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.download.Progress;
import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.logic.model.AppInfoBean;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.model.DownloadResultItem;
import com.lorvitro.appstore.logic.model.UpdateAppsInfoItem;
import com.lorvitro.appstore.logic.model.UpdateClientInfoItem;
import com.lorvitro.appstore.logic.request.impl.UpdateAppsRequest;
import com.lorvitro.appstore.logic.request.impl.UpdateapkRequest;
import com.lorvitro.appstore.service.async.IDownloadCallback;
import com.lorvitro.appstore.service.database.DatabaseDao;
import com.lorvitro.appstore.ui.app.AppActivity;
import com.lorvitro.appstore.ui.app.MoreActivity;
import com.lorvitro.appstore.ui.app.RecommendActivity;
import com.lorvitro.appstore.ui.app.SortActivity;
import com.lorvitro.appstore.ui.manager.download.DownloadBtnListener;
import com.lorvitro.appstore.ui.manager.impl.EmitterImpl;
import com.lorvitro.appstore.ui.manager.model.EObject;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;
import com.lorvitro.appstore.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class MainActivity extends ActivityGroup {

	private ImageView sort_menu;
	private ImageView recommend_menu;
	private ImageView app_menu;
	private ImageView more_menu;
	private RelativeLayout contentlayout;
	private ImageView logo;
	private static final String TAG = MainActivity.class.getSimpleName();
	private AppChangedReciver mReceiver;
	/**
	 * Handed to UpdateapkRequest, then read for version, notes and URL once UPDATE_ID reaches the
	 * handler and while the client downloads.
	 */
	private final UpdateClientInfoItem mClientUpdate = new UpdateClientInfoItem();

	/**
	 * Shared by the four tab buttons. The clicked view's id selects the tab.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showView(v.getId());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so the database handle and shared fields are set before showView starts the
		// first child screen.
		initApp();
		setContentView(R.layout.main_activity);
		initView();
		initBroadcastReceiver();
		// The sort tab is the one shown at launch.
		showView(R.id.sort_imageView);
	}

	/**
	 * Start-up: the shared context and device fields, the download records in AppStore.db and
	 * the list of installed packages.
	 */
	private void initApp() {
		FusionField.applicationContext = getApplicationContext();
		FusionField.OS_VERSION = Build.VERSION.RELEASE;
		FusionField.DEVICE_BRAND = Build.BRAND;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		FusionField.SCREEN_SIZE = metrics.widthPixels + "*" + metrics.heightPixels;
		// True when the default locale's language is Chinese; for example, both zh_CN and zh_TW
		// match because the region is ignored.
		FusionField.IS_LANGUAGE_CHINESE = Locale.CHINESE.getLanguage().equals(
				Locale.getDefault().getLanguage());
		// If the lookup fails, the stack trace is printed and the stored version is left
		// unchanged.
		try {
			FusionField.mClientCurrentVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Until this assignment every DatabaseDao method does nothing, so it must come before the
		// refresh and lookups below.
		DatabaseDao.db = openOrCreateDatabase(FusionCode.DATABASE_NAME, MODE_PRIVATE, null);
		// These are the columns DatabaseDao reads and writes. Making appId the primary key is what
		// keeps queryByAppId to one row. IF NOT EXISTS keeps earlier records across launches.
		DatabaseDao.db.execSQL("CREATE TABLE IF NOT EXISTS " + FusionCode.TABLE_NAME
				+ " (appId TEXT PRIMARY KEY, filepath TEXT, status INTEGER, size INTEGER,"
				+ " packageName TEXT, downloadPercent INTEGER, versionCode INTEGER)");
		// Runs before the two calls below, which read FusionField's installed-package data.
		Util.refreshInstalledAppList(this);
		DatabaseDao.refreshDbTableStatus();
		checkAppsUpdate();
		// Both requests reply through mUpdateHandler.
		new UpdateapkRequest(mUpdateHandler, mClientUpdate).sendHttpRequest();
	}

	/** Asks the server which of the installed apps that the store knows have newer versions. */
	private void checkAppsUpdate() {
		// Only installed packages that already have a stored record are sent. Each is sent with
		// the version installed on the device, not the stored versionCode.
		List<AppInfoItem> installed = new ArrayList<AppInfoItem>();
		for (PackageInfo info : FusionField.installedPackageNameInfoMap.values()) {
			AppInfoBean bean = DatabaseDao.queryByAppPackageName(info.packageName);
			if (bean != null) {
				AppInfoItem item = new AppInfoItem();
				item.setAppId(bean.getAppId());
				item.setVersionCode(info.versionCode);
				installed.add(item);
			}
		}
		// Sent even when the list is empty.
		new UpdateAppsRequest(mUpdateHandler, installed).sendHttpRequest();
	}

	/** The answers to the update checks, and the end of the client's download. */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FusionCode.REFRESH_PAGE_HANDLER_ID:
				// Each app the server returns is saved with status UPDATE (only appId and status,
				// so other columns are kept), and an event is fired so open pages can refresh that
				// app.
				for (UpdateAppsInfoItem update : (List<UpdateAppsInfoItem>) msg.obj) {
					AppInfoBean bean = new AppInfoBean();
					bean.setAppId(update.getAppID());
					bean.setStatus(FusionCode.STATUS_UPDATE);
					DatabaseDao.saveOrUpdate(bean);
					EmitterImpl.getInstance().fireEvent(FusionCode.REFRESH_SEARCH_PAGE_HANDLER_ID,
							new EObject().buildAppId(update.getAppID())
									.buildStatus(FusionCode.STATUS_UPDATE));
				}
				break;
			case FusionCode.UPDATE_ID:
				// Confirming starts the client download; cancel just closes the dialog.
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.client_update, mClientUpdate.getVersion()))
						.setMessage(mClientUpdate.getNotes())
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								downloadClient();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				break;
			case FusionCode.MSG_DOWNLOAD_COMPLETE:
				// msg.obj is the downloaded file path sent by onFinishDownload.
				FusionField.progress.dismiss();
				DownloadBtnListener.install(MainActivity.this, (String) msg.obj);
				break;
			case FusionCode.MSG_DOWNLOAD_FAILED:
				FusionField.progress.dismiss();
				Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/** Downloads the new client under a progress dialog, then hands it to the package installer. */
	private void downloadClient() {
		// Kept in FusionField so the COMPLETE and FAILED cases in the handler can dismiss it.
		FusionField.progress = new Progress(this);
		FusionField.progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		FusionField.progress.showProgress(getString(R.string.client_update,
				mClientUpdate.getVersion()), getString(R.string.client_update_msg), false, false);
		File file = new File(Environment.getExternalStorageDirectory()
				+ FusionCode.DOWNLOAD_PATH_SD + "AppStore" + mClientUpdate.getVersion() + ".apk");
		// Removes any earlier copy at the same path before downloading; the result of delete is
		// not checked.
		file.delete();
		DownloadBtnListener.download(FusionCode.CLIENT_APP_ID, mClientUpdate.getUrl(), file,
				new IDownloadCallback() {
					// Always reports that no earlier download exists.
					public boolean checkDownloadExists() {
						return false;
					}

					public void onDownloadBegin(String file, int filesize, int downloadSize,
							boolean addOrPause) {
					}

					public void onDownloading(final int percent) {
						// Posted to mUpdateHandler so the dialog is changed on the UI thread,
						// whichever thread calls this.
						mUpdateHandler.post(new Runnable() {
							public void run() {
								FusionField.progress.setProgress(percent);
							}
						});
					}

					public void onFinishDownload(DownloadResultItem data) {
						// Completion and interruption become messages, handled by the MSG_DOWNLOAD
						// cases above.
						mUpdateHandler.obtainMessage(FusionCode.MSG_DOWNLOAD_COMPLETE,
								data.getFilePath()).sendToTarget();
					}

					public void onInterrupted(DownloadResultItem data) {
						mUpdateHandler.sendEmptyMessage(FusionCode.MSG_DOWNLOAD_FAILED);
					}
				});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the key-down of Back is consumed and turned into the exit dialog. Other keys, and
		// the Back key-up, go to the default dispatch.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			handled = true;
			showAlertDialog();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void showAlertDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_title)
				.setMessage(R.string.dlg_msg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Finishing here triggers onDestroy, which clears the shared
								// download state.
								MainActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every app's running flag is set false before the map is replaced below.
		for (String appid : FusionField.appidIsRunMap.keySet()) {
			FusionField.appidIsRunMap.put(appid, false);
		}
		// Matches the registration in initBroadcastReceiver.
		unregisterReceiver(mReceiver);
		// Static fields outlive this activity within the process, so they are replaced with empty
		// collections for the next launch.
		FusionField.recordedAppIdSet = Collections
				.synchronizedSet(new HashSet<>());
		FusionField.downloadingAppIdSet = Collections
				.synchronizedSet(new HashSet<>());
		FusionField.appidIsRunMap = new ConcurrentHashMap<>();
		ListPageContainer.commonComponentMap = new ConcurrentHashMap<>();
		ListPageContainer.rowComponentMap = new ConcurrentHashMap<>();
	}

	private void initView() {

		contentlayout = (RelativeLayout) findViewById(R.id.main_content_layout);

		sort_menu = (ImageView) findViewById(R.id.sort_imageView);
		sort_menu.setContentDescription(getString(R.string.sort_desc));
		sort_menu.setOnClickListener(listener);

		recommend_menu = (ImageView) findViewById(R.id.recommend_imageView);
		recommend_menu.setOnClickListener(listener);

		app_menu = (ImageView) findViewById(R.id.app_imageView);
		app_menu.setOnClickListener(listener);

		more_menu = (ImageView) findViewById(R.id.more_imageView);
		more_menu.setOnClickListener(listener);

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});

	}

	/**
	 * Each case clears the container, marks one tab selected and embeds the child's window. The
	 * string id, such as "one", lets the LocalActivityManager reuse that child. Ids other than the
	 * four tabs are ignored.
	 */
	private void showView(int id) {
		switch (id) {
		case R.id.sort_imageView:
			contentlayout.removeAllViews();
			sort_menu.setSelected(true);
			recommend_menu.setSelected(false);
			app_menu.setSelected(false);
			more_menu.setSelected(false);
			contentlayout.addView(getLocalActivityManager().startActivity(
					"one",
					new Intent(MainActivity.this, SortActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView(), LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		case R.id.recommend_imageView:
			contentlayout.removeAllViews();
			sort_menu.setSelected(false);
			recommend_menu.setSelected(true);
			app_menu.setSelected(false);
			more_menu.setSelected(false);
			contentlayout.addView(getLocalActivityManager().startActivity(
					"two",
					new Intent(MainActivity.this, RecommendActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView(), LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		case R.id.app_imageView:
			contentlayout.removeAllViews();
			sort_menu.setSelected(false);
			recommend_menu.setSelected(false);
			app_menu.setSelected(true);
			more_menu.setSelected(false);
			contentlayout.addView(getLocalActivityManager().startActivity(
					"three",
					new Intent(MainActivity.this, AppActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(),
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			break;
		case R.id.more_imageView:
			contentlayout.removeAllViews();
			sort_menu.setSelected(false);
			recommend_menu.setSelected(false);
			more_menu.setSelected(true);
			app_menu.setSelected(false);
			contentlayout.addView(getLocalActivityManager().startActivity(
					"four",
					new Intent(MainActivity.this, MoreActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(),
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			break;
		}

	}

	private void initBroadcastReceiver() {
		mReceiver = new AppChangedReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry package: URIs, so without this scheme the
		// filter would not match them.
		filter.addDataScheme("package");
		this.registerReceiver(mReceiver, filter);
	}
}
