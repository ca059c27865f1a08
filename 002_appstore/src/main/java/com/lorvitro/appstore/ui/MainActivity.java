package com.lorvitro.appstore.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.broadcast.AppChangedReciver;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.service.database.DatabaseDao;
import com.lorvitro.appstore.ui.app.AppActivity;
import com.lorvitro.appstore.ui.app.MoreActivity;
import com.lorvitro.appstore.ui.app.RecommendActivity;
import com.lorvitro.appstore.ui.app.SortActivity;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;
import com.lorvitro.appstore.util.Util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hosts four tab screens as embedded activities inside one content area and watches package
 * installs and removals while it is alive.
 */
public class MainActivity extends ActivityGroup {

	private ImageView sort_menu;
	private ImageView recommend_menu;
	private ImageView app_menu;
	private ImageView more_menu;
	private RelativeLayout contentlayout;
	private ImageView logo;
	private static final String TAG = MainActivity.class.getSimpleName();
	private AppChangedReciver mReceiver;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showView(v.getId());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initApp();
		setContentView(R.layout.main_activity);
		initView();
		initBroadcastReceiver();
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
		FusionField.IS_LANGUAGE_CHINESE = Locale.CHINESE.getLanguage().equals(
				Locale.getDefault().getLanguage());
		try {
			FusionField.mClientCurrentVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DatabaseDao.db = openOrCreateDatabase(FusionCode.DATABASE_NAME, MODE_PRIVATE, null);
		DatabaseDao.db.execSQL("CREATE TABLE IF NOT EXISTS " + FusionCode.TABLE_NAME
				+ " (appId TEXT PRIMARY KEY, filepath TEXT, status INTEGER, size INTEGER,"
				+ " packageName TEXT, downloadPercent INTEGER, versionCode INTEGER)");
		Util.refreshInstalledAppList(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key-down and opens the exit dialog, so it never closes the activity
		// directly; key-up of Back goes to the default handling.
		boolean flag = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			flag = true;
			showAlertDialog();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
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
		// Every known appId is set to false before the map is replaced below, so anything still
		// holding the old map sees the stop flag.
		for (String appid : FusionField.appidIsRunMap.keySet()) {
			FusionField.appidIsRunMap.put(appid, false);
		}
		// This balances the register call in onCreate; calling it twice would throw.
		unregisterReceiver(mReceiver);
		// The shared static sets and maps are replaced with empty ones so a later launch in the
		// same process starts without stale entries.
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
			public void onClick(View arg0) {
				showAlertDialog();
			}
		});

	}

	/**
	 * Each tab clears the content area, marks only its own button as selected, and embeds the
	 * decor view of the activity under a fixed id. Reusing the id with FLAG_ACTIVITY_SINGLE_TOP
	 * brings back the existing child instead of creating a new one.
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
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		this.registerReceiver(mReceiver, filter);
	}
}
