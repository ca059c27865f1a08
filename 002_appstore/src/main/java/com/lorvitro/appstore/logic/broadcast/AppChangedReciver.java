/*
 * Reacts to package install and uninstall broadcasts. It takes the package name from the intent
 * data, refreshes the installed-app list and writes the new status for that package to the
 * database. Then, if the database has a row for the package, it fires a refresh event carrying the
 * row's app id and that status. The steps run in this order, so the event reports the status just
 * stored.
 */
package com.lorvitro.appstore.logic.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoBean;
import com.lorvitro.appstore.service.database.DatabaseDao;
import com.lorvitro.appstore.ui.manager.impl.EmitterImpl;
import com.lorvitro.appstore.ui.manager.model.EObject;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.StringUtils;
import com.lorvitro.appstore.util.Util;

/**
 * 此广播接收者：处理安装、卸载应用程序
 * <p/>
 * 监听PACKAGE_ADDED、PACKAGE_REMOVED，Intent中的data形如 package:包名
 */

public class AppChangedReciver extends BroadcastReceiver {
    private final static String TAG = ">>>>>AppChangedReciver<<<<<";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1、得到安装后，卸载后的一系列动作
        String action = intent.getAction();
        // 1.2 得到安装、卸载的data
        String datas = intent.getDataString();
        // 1.3 从data得到从安装后应用的包名
        String packageName = datas.substring("package:".length());
        // packageName is the data string without its 8-character package: prefix, so
        // package:com.example.app gives com.example.app.
        LogX.i(TAG, "packageName: " + packageName);

        // 2、刷新已经安装应用包名列表,然后根据包名得到应用状态
        if (StringUtils.isNotEmpty(action)) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                LogX.i(TAG, "刷新已经安装应用的包名列表！");
                Util.refreshInstalledAppList(context);
                // 3、更新数据库安装状态
                int status = FusionCode.STATUS_OPEN;
                // An install maps to STATUS_OPEN (4) and a removal to STATUS_INSTALL (3); the
                // enclosing check already limits the action to these two, so one branch always
                // runs.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // 安装完毕
                    status = FusionCode.STATUS_OPEN; // 4
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    // 卸载完毕
                    status = FusionCode.STATUS_INSTALL; // 3
                }
                DatabaseDao.updateStatusByPackageName(packageName, status);

                // 4、发布事件
                AppInfoBean appBean = DatabaseDao
                        .queryByAppPackageName(packageName);
                // No event is fired for a package that has no row in the database.
                if (appBean != null) {
                    EmitterImpl
                            .getInstance()
                            .fireEvent(
                                    FusionCode.REFRESH_SEARCH_PAGE_HANDLER_ID,
                                    new EObject().buildAppId(
                                            appBean.getAppId()).buildStatus(
                                            status)
                                            .buildNonUiThread(true));
                }
            }
        }

    }
}
