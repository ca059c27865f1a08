package com.lorvitro.appstore.util;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoBean;
import com.lorvitro.appstore.service.database.DatabaseDao;

/**
 * An app's download record as the screens show it.
 */
public class DBUtil {

	/** The stored status, FusionCode.STATUS_DOWNLOAD for an app with no record. */
	public static int getAppStatus(String appId) {
		// Each call queries the database once, so a status and a percent read by two calls may
		// come from different moments.
		AppInfoBean bean = DatabaseDao.queryByAppId(appId);
		return bean == null ? FusionCode.STATUS_DOWNLOAD : bean.getStatus();
	}

	/** The stored download percent, 0 for an app with no record. */
	public static int getDownloadPercent(String appId) {
		AppInfoBean bean = DatabaseDao.queryByAppId(appId);
		return bean == null ? 0 : bean.getDownloadPercent();
	}
}
