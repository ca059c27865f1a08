/*
 * Reads and writes per-app download records in the AppInfo table through the static db handle,
 * which MainActivity.initApp opens before the first call. Records are keyed by appId. saveOrUpdate
 * inserts a new row or partially updates an existing one. Two lookups turn one matching row into
 * an AppInfoBean, and a status update matches rows by packageName. refreshDbTableStatus, run once
 * at start-up, reconciles stored statuses with FusionField.installedPackageNames and with whether
 * downloaded files still exist on disk.
 */
package com.lorvitro.appstore.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.logic.model.AppInfoBean;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.StringUtils;
import com.lorvitro.appstore.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供数据库表的操作方法
 */
public class DatabaseDao {
	/**
	 * Shared by every method here. Each method first checks it with Util.isNull and otherwise does
	 * nothing, so the queries then return null and the writes are skipped.
	 */
	public static SQLiteDatabase db;
	private static final String TAG = DatabaseDao.class.getSimpleName();

	/**
	 * 新增或更新相关记录
	 * 
	 * @param appInfoBean
	 */
	public static void saveOrUpdate(AppInfoBean appInfoBean) {
		// A null bean is ignored in the same way, with no row written and no exception thrown.
		if (!Util.isNull(db)) {
			LogX.i(TAG, "begin to saveOrUpdate()");
			if (appInfoBean != null) {
				String appId = appInfoBean.getAppId();
				// The existence check by appId picks between a partial update and a full insert,
				// at the cost of one extra query per save.
				AppInfoBean appInfoBeanOld = queryByAppId(appId);
				if (appInfoBeanOld != null) {
					// Only non-null numbers and non-empty strings are copied, so a caller can
					// change a single column without clearing the others. For example,
					// MainActivity sets only appId and status to UPDATE, and the stored filepath,
					// size and version stay as they were.
					ContentValues values = new ContentValues();
					String filepath = appInfoBean.getFilepath();
					if (StringUtils.isNotEmpty(filepath)) {
						values.put("filepath", appInfoBean.getFilepath());
					}
					Integer status = appInfoBean.getStatus();
					if (status != null) {
						values.put("status", appInfoBean.getStatus());
					}
					Integer size = appInfoBean.getSize();
					if (size != null) {
						values.put("size", appInfoBean.getSize());
					}
					String packageName = appInfoBean.getPackageName();
					if (StringUtils.isNotEmpty(packageName)) {
						values.put("packageName", appInfoBean.getPackageName());
					}
					Integer downloadPercent = appInfoBean.getDownloadPercent();
					if (downloadPercent != null) {
						values.put("downloadPercent", appInfoBean.getDownloadPercent());
					}
					Integer versionCode = appInfoBean.getVersionCode();
					if (versionCode != null) {
						values.put("versionCode", appInfoBean.getVersionCode());
					}
					db.update("AppInfo", values, "appId=?",
							new String[] { appId });
				} else {
					// A new row gets every column, including ones the bean leaves null.
					ContentValues values = new ContentValues();
					values.put("appId", appId);
					values.put("filepath", appInfoBean.getFilepath());
					values.put("status", appInfoBean.getStatus());
					values.put("size", appInfoBean.getSize());
					values.put("packageName", appInfoBean.getPackageName());
					values.put("downloadPercent", appInfoBean.getDownloadPercent());
					values.put("versionCode", appInfoBean.getVersionCode());
					db.insert("AppInfo", null, values);
				}
				LogX.i(TAG, "saveOrUpdate() complete!");
			}
		}
	}

	/**
	 * 根据appId查询相关记录
	 * 
	 * @param appId
	 * @return
	 */
	public static AppInfoBean queryByAppId(String appId) {
		Cursor cursor = null;
		AppInfoBean appInfoBean = null;
		if (!Util.isNull(db)) {
			LogX.i(TAG, "DatabaseDao.queryByAppId()...");
			try {
				// The appId is bound as a selection argument rather than concatenated into the
				// SQL.
				cursor = db.query("AppInfo", null, "appId=?",
						new String[] { appId }, null, null, null);
				// Takes the first row whose appId is non-empty and stops. Because appId is the
				// table's primary key, at most one row can match.
				while (cursor.moveToNext()) {
					String appIdResult = cursor.getString(cursor.getColumnIndex("appId"));
					if (StringUtils.isNotEmpty(appIdResult)) {
						appInfoBean = new AppInfoBean()	;
						appInfoBean.setAppId(appIdResult);
						appInfoBean.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
						appInfoBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
						appInfoBean.setSize(cursor.getInt(cursor.getColumnIndex("size")));
						appInfoBean.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
						appInfoBean.setDownloadPercent(cursor.getInt(cursor.getColumnIndex("downloadPercent")));
						appInfoBean.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
						break;
					}
				}
			} finally {
				// The cursor is closed in finally, so it is released even if reading a column
				// throws.
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		// Null when there is no db, no matching row, or only rows with an empty appId.
		return appInfoBean;
	}

	/**
	 * 更新数据库表状态
	 */
	public static void refreshDbTableStatus() {
		if (!Util.isNull(db)) {
			LogX.i(TAG, "begin to refreshDbTableStatus()");
			// The lists and maps collect appIds during each scan, and the updates run only after
			// the cursor is closed, rather than while iterating it.
			List<String> toUpdateIdList = new ArrayList<String>();
			List<String> downloadingToPauseList = new ArrayList<String>();
			List<String> appIdsToUpdateList = new ArrayList<String>();
			Map<String, String> toUpdateMap = new HashMap<String, String>();
			Map<String, String> toUpdatePackageInfoMap = new HashMap<String, String>();
			Cursor cursor = null;
			try {
				cursor = db.query("AppInfo", null, null, null,
						null, null, null);
				while (cursor.moveToNext()) {
					String appId = cursor.getString(cursor.getColumnIndex("appId"));
					String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					// update the state for those app id which has been installed
					if (status != FusionCode.STATUS_PAUSE
							&& status != FusionCode.STATUS_INSTALL
							&& FusionField.installedPackageNames.contains(packageName)) {
						toUpdateIdList.add(appId);
					}

					// update the state for those downloading app
					if (status == FusionCode.STATUS_DOWNLOADING) {
						downloadingToPauseList.add(appId);
					}
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			if (toUpdateIdList.size() > 0) {
				LogX.i(TAG, toUpdateIdList.size() + " app(s) have been installed already!"
						+ " Will update status now!");
				ContentValues values = new ContentValues();
				values.put("status", FusionCode.STATUS_OPEN);
				for (String appId : toUpdateIdList) {
					LogX.d(TAG, "update status now! the appId is " + appId);
					db.update("AppInfo",
							values, "appId=?", new String[] { appId });
				}
			}
			// This runs after the OPEN updates. A downloading record whose package is already
			// installed lands in both lists: it is first set to OPEN, then overwritten here with
			// PAUSE, so it ends up PAUSE.
			if (downloadingToPauseList.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("status", FusionCode.STATUS_PAUSE);
				for (String appId : downloadingToPauseList) {
					db.update("AppInfo",
							values, "appId=?", new String[] { appId });
				}
			}
			// reset records with status -1, and records with status 2 or 3 whose file is missing
			cursor = null;
			try {
				// A second scan is needed so it sees the statuses just written. A record paused
				// above now counts as PAUSE and gets its file checked below.
				cursor = db.query("AppInfo", null, null, null,
						null, null, null);
				while (cursor.moveToNext()) {
					String appId = cursor.getString(cursor.getColumnIndex("appId"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
					String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
					if (FusionCode.STATUS_CONNECTING == status) {
						appIdsToUpdateList.add(appId);
					}
					if (FusionCode.STATUS_PAUSE == status
							|| FusionCode.STATUS_INSTALL == status) {
						toUpdateMap.put(appId, filePath);
						toUpdatePackageInfoMap.put(appId, packageName);
					}
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			// Records stuck at CONNECTING go back to DOWNLOAD.
			if (appIdsToUpdateList.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("status", FusionCode.STATUS_DOWNLOAD);
				for (String appId : appIdsToUpdateList) {
					db.update("AppInfo",
							values, "appId=?", new String[] { appId });
				}
			}
			if (toUpdateMap.size() > 0) {
				List<String> filePathsToDelete = new ArrayList<String>();
				for (Map.Entry<String, String> entry : toUpdateMap.entrySet()) {
					String filepath = entry.getValue();
					// Records with a blank path are left untouched, as are those whose file still
					// exists.
					if (StringUtils.isNotBlank(filepath)) {
						File f = new File(filepath);
						// only those file not exist will be updated
						if (!f.exists()) {
							filePathsToDelete.add(entry.getKey());
						}
					}
				}
				if (filePathsToDelete.size() > 0) {
					for (String id : filePathsToDelete) {
						String thePackage = toUpdatePackageInfoMap.get(id);
						ContentValues values = new ContentValues();
						// A missing file resolves to OPEN if the package is installed, otherwise
						// back to DOWNLOAD. For example, a paused record whose APK was deleted and
						// that was never installed becomes DOWNLOAD.
						if (FusionField.installedPackageNames.contains(thePackage)) {
							values.put("status",
									FusionCode.STATUS_OPEN);
						} else {
							values.put("status", FusionCode.STATUS_DOWNLOAD);
						}
						db.update("AppInfo",
								values, "appId=?", new String[] { id });
					}
				}
			}
			LogX.i(TAG, "refreshDbTableStatus() complete!");
		}
	}

	/**
	 * To update the status of an App according to it's package name
	 * 
	 * @param packname
	 * @param status
	 */
	public static void updateStatusByPackageName(String packname, int status) {
		if (!Util.isNull(db)) {
			LogX.i(TAG, "begin to updateStatusByPackageName()");
			ContentValues values = new ContentValues();
			values.put("status", status);
			// packageName is not the key, so this changes every row with that name. If none match,
			// nothing changes.
			db.update("AppInfo", values,
					"packageName=?", new String[] { packname });
			LogX.i(TAG, "updateStatusByPackageName() complete!");
		}
	}

	/**
	 * 根据packageName查询相关记录
	 * 
	 * @param packageName
	 * @return
	 */
	public static AppInfoBean queryByAppPackageName(String packageName) {
		Cursor cursor = null;
		AppInfoBean appInfoBean = null;
		if (!Util.isNull(db)) {
			LogX.i(TAG, "DatabaseDao.queryByAppPackageName()...");
			try {
				// packageName is not unique and the query has no ORDER BY, so when several rows
				// match, which one comes first is left to SQLite.
				cursor = db.query("AppInfo", null, "packageName=?",
						new String[] { packageName }, null, null, null);
				while (cursor.moveToNext()) {
					String appIdResult = cursor.getString(cursor.getColumnIndex("appId"));
					if (StringUtils.isNotEmpty(appIdResult)) {
						appInfoBean = new AppInfoBean()	;
						appInfoBean.setAppId(appIdResult);
						appInfoBean.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
						appInfoBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
						appInfoBean.setSize(cursor.getInt(cursor.getColumnIndex("size")));
						appInfoBean.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
						appInfoBean.setDownloadPercent(cursor.getInt(cursor.getColumnIndex("downloadPercent")));
						appInfoBean.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
						break;
					}
				}
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		return appInfoBean;
	}
}
