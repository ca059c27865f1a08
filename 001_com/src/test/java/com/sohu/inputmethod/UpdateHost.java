package com.sohu.inputmethod;

import android.app.Application;
import android.provider.Settings;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.UpgradeDictionary;
import com.sohu.inputmethod.settings.HotdictUtil;
import com.sohu.inputmethod.settings.NetWorkSettingInfoManager;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.shotdict.Environment;
import com.sohu.inputmethod.shotdict.HotDictUpdate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.UpdateServer;

/**
 * The host's part for the update screens' tests: a new process (the singletons that an earlier
 * test left are dropped), the app's data folder as a device has it, its hot-word cache empty,
 * unknown sources allowed as on current devices, and the stand-in update server serving.
 */
public final class UpdateHost {
    private UpdateHost() {
    }

    public static Application setUp() throws Exception {
        // The timer is cancelled before the running thread is read and joined, so no further
        // update is scheduled while the singletons below are cleared.
        HotDictUpdate.cancelUpdateDictTimer();
        Thread update = ReflectionHelpers.getStaticField(HotDictUpdate.class, "mDictThread");
        if (update != null) {
            // The wait is capped at 30 s. A thread still alive after that is not stopped; only the
            // field is cleared.
            update.join(30000);
        }
        ReflectionHelpers.setStaticField(HotDictUpdate.class, "mDictThread", null);
        ReflectionHelpers.setStaticField(HotDictUpdate.class, "mHotDictUpdate", null);
        // Reference counts go back to 0 together with their instances, so the next test starts the
        // count from zero.
        ReflectionHelpers.setStaticField(HotDictUpdate.class, "mRefCount", 0);
        ReflectionHelpers.setStaticField(NetWorkSettingInfoManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SettingManager.class, "mSettingManager", null);
        ReflectionHelpers.setStaticField(Environment.class, "gEnvironment", null);
        ReflectionHelpers.setStaticField(BackgroundService.class, "gBackgroundService", null);
        ReflectionHelpers.setStaticField(UpgradeDictionary.StatisticsData.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.android.inputmethod.seemore.Settings.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.android.inputmethod.seemore.Settings.class, "mRefCount", 0);
        // The data folder must exist before anything writes under it. mkdirs does nothing if it
        // already exists.
        new File(HotDictUpdate.APP_ROOT).mkdirs();
        // The hot-word page must be fetched from the server, not read from a file that an earlier
        // test cached.
        HotdictUtil.deleteAbslutePath(HotdictUtil.HOTDICT_DIR);
        UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // With this set to 0, the core upgrade shows the install warning instead of checking for
        // updates.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        return app;
    }

    /** Runs the main looper, its clock going on with the real one, until done holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The looper clock moves 20 ms, and the sleep lets the real clock and background
            // threads move by about as much.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One last pass, so the work posted by whatever made done true has run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}
