package com.sohu.inputmethod.settings;

import android.content.Context;

import com.sohu.inputmethod.shotdict.HotDictUpdate;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;

/**
 * The update server's addresses by request type, and the parameters, headers and cookie of its
 * requests, which the dictionary update builds.
 */
public class NetWorkSettingInfoManager {
    private static final String SERVER = "http://ime.update.example/UpdateServlet?cmd=";
    /** The command of each request type, 0 to 17 (11 is unused). */
    private static final String[] COMMANDS = { "register", "login", "feedback", "updatewords",
            "softwareupdate", "uploaduserdict", "mergepcdict", "softwarestatistic", "feedbacklogs",
            "kpidata", "morethemes", "", "uploadvoice", "downloadapk", "themerecommend",
            "themeadvertisement", "themewidget", "hotdictpage" };

    private static NetWorkSettingInfoManager sInstance;

    /**
     * Taken when the first instance is made, on the caller's thread, and kept for the process's
     * life, so that requests on worker threads never have to create it.
     */
    private final HotDictUpdate mUpdate;

    private NetWorkSettingInfoManager(Context context) {
        // The application context, so the lasting singleton holds no activity.
        mUpdate = HotDictUpdate.getInstance(context.getApplicationContext());
    }

    /**
     * The context is used only on the first call.
     */
    public static synchronized NetWorkSettingInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetWorkSettingInfoManager(context);
        }
        return sInstance;
    }

    public String getURL(int type) {
        // A type outside 0 to 17 throws ArrayIndexOutOfBoundsException; type 11 gives an address
        // ending in "cmd=".
        return SERVER + COMMANDS[type];
    }

    /** Timeouts, buffer and proxy of a request. */
    public HttpParams getParams() {
        return mUpdate.getParams();
    }

    /** The cookie, platform, version and build headers of a request. */
    public void setHeader(HttpGet get) {
        mUpdate.setSoftwareHeader(get);
    }

    /** The S-COOKIE value, as the dictionary update builds it. */
    public static String getS_COOKIE() {
        // getInstance must have been called first, else sInstance is null and this throws
        // NullPointerException.
        return sInstance.mUpdate.getS_COOKIE();
    }
}
