package com.sohu.inputmethod.settings;

import android.content.Context;

import com.sohu.inputmethod.shotdict.HotDictUpdate;

/** The update server's addresses by request type, and the cookie its requests carry. */
public class NetWorkSettingInfoManager {
    private static final String SERVER = "http://ime.update.example/UpdateServlet?cmd=";
    /** The command of each request type, 0 to 17 (11 is unused). */
    private static final String[] COMMANDS = { "register", "login", "feedback", "updatewords",
            "softwareupdate", "uploaduserdict", "mergepcdict", "softwarestatistic", "feedbacklogs",
            "kpidata", "morethemes", "", "uploadvoice", "downloadapk", "themerecommend",
            "themeadvertisement", "themewidget", "hotdictpage" };

    private static NetWorkSettingInfoManager sInstance;
    private static Context sContext;

    public static synchronized NetWorkSettingInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetWorkSettingInfoManager();
        }
        sContext = context;
        return sInstance;
    }

    public String getURL(int type) {
        return SERVER + COMMANDS[type];
    }

    /** The S-COOKIE value, as the dictionary update builds it. */
    public static String getS_COOKIE() {
        HotDictUpdate update = HotDictUpdate.getInstance(sContext);
        try {
            return update.getS_COOKIE();
        } finally {
            HotDictUpdate.releaseInstance();
        }
    }
}
