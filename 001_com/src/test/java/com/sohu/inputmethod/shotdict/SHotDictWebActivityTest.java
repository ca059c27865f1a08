/*
 * Checks which address SHotDictWebActivity loads into its WebView: the bundled hotdict_web_url
 * with nothing configured, the address stored through HotDictUpdate once one is set, and the
 * bundled hotdict_static_url when no network is active.
 */
package com.sohu.inputmethod.shotdict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.UpdateHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SHotDictWebActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = UpdateHost.setUp();
    }

    /**
     * Builds and starts a fresh activity, runs what is queued on the main looper so a load posted
     * during start-up is counted, and returns the last address the shadow WebView recorded.
     */
    private String loaded() {
        SHotDictWebActivity activity = Robolectric.buildActivity(SHotDictWebActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = activity.findViewById(R.id.hotdict_webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loadsTheConfiguredPageOrTheStaticOneOffline() throws Exception {
        // the settings of the dictionary update saved before any update gave a page
        Robolectric.buildActivity(SHotDictActivity.class).setup().pause();
        assertEquals(app.getString(R.string.hotdict_web_url), loaded());

        HotDictUpdate.getInstance(app).setHotdictWebUrl("http://ime.update.example/hotdict.html?d=20261127");
        assertEquals("http://ime.update.example/hotdict.html?d=20261127", loaded());

        // Clearing the active network info makes the device look offline; the address set above is
        // still stored, so this shows that being offline wins over it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.hotdict_static_url), loaded());
    }
}
