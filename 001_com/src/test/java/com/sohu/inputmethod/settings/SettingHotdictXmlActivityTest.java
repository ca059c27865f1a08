/*
 * Drives the hot-word page activity under Robolectric against UpdateServer, after UpdateHost.setUp
 * has reset shared singletons and emptied the hot-word cache. Each test reaches the page through
 * open(), which builds the tab activity and launches the page with the intent its "hotwords" tab
 * carries, so the page starts as it does from the tab. The page fills in asynchronously, so every
 * check waits through UpdateHost.waitUntil on a toast, an error text or a view state. find() walks
 * the whole scroll view tree by type and text, drag() and refresh() send touch gestures, network()
 * sets the shadow connectivity state, and cache() seeds the page file that open() then renders.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.UpdateHost;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.shotdict.DatabaseService;
import com.sohu.inputmethod.shotdict.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingHotdictXmlActivityTest {
    /**
     * Set by open(); a second open() in the same test replaces it with the new instance.
     */
    private SettingHotdictXmlActivity activity;
    /**
     * The scroll view R.id.sv; find() and error() search only inside it, so views outside it are
     * never matched.
     */
    private ScrollView page;

    @Before
    public void setUp() throws Exception {
        // Runs first in every test so singletons, cached pages and server state from earlier tests
        // do not leak in.
        UpdateHost.setUp();
    }

    /** The hot-word tab, started from the tab host as its tab would start it. */
    private void open() throws Exception {
        // The tab host must exist first, because the page is launched with the content intent of
        // its "hotwords" spec.
        SogouIMESettingsTab tabs = Robolectric.buildActivity(SogouIMESettingsTab.class).setup().get();
        TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag("hotwords");
        // The shadow of the spec exposes the content intent, which the public TabSpec API does not
        // return.
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        activity = Robolectric.buildActivity(SettingHotdictXmlActivity.class, intent).setup().get();
        page = activity.findViewById(R.id.sv);
    }

    /**
     * Only the most recent toast is compared, so the wait ends as soon as the newest toast carries
     * this text.
     */
    private void waitForPage(String toast) throws Exception {
        UpdateHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Collects the view and all its descendants depth-first, parents before children; a view that
     * is not a ViewGroup adds only itself because the loop condition fails at once. The same list
     * is returned so callers can iterate it directly.
     */
    private static List<View> views(View view, List<View> list) {
        list.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), list);
        }
        return list;
    }

    /**
     * Returns the first view in that order that is an instance of type and, when text is non-null,
     * whose text equals it; returns null when none matches. When text is given the view is cast to
     * TextView, so type must then be a TextView kind.
     */
    private <T extends View> T find(Class<T> type, String text) {
        for (View v : views(page, new ArrayList<View>())) {
            if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * Sends one gesture at x=100, 50 ms apart from the current uptime: the first y is DOWN, the
     * last is UP and any in between are MOVE. For example, drag(v, 10, 10) sends DOWN at y=10,
     * then UP at y=10 50 ms later, which is a tap.
     */
    private static void drag(View view, int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The arguments are down time, event time, action, x, y and meta state; every event
            // shares the same down time, so they form one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 100, ys[i], 0));
        }
    }

    @Test
    public void downloadsShowsRefreshesAndOpensItsLinks() throws Exception {
        // Without this the server offers a newer release and the page shows that offer instead of
        // loading, as the end of showsWhatWentWrong shows.
        UpdateServer.withdraw("1.7.0");
        open();
        // The success toast marks that the page was downloaded and rendered, after which the cache
        // file and its words are checked.
        waitForPage(activity.getString(R.string.refresh_hotdict_success));
        assertTrue(new File(HotdictUtil.HOTDICT_DIR + HotdictUtil.HOTDICT_FILENAME).isFile());
        assertNotNull(find(TextView.class, "情绪价值"));
        DatabaseService db = new DatabaseService(activity);
        db.open();
        // Eight words are stored in the database from the downloaded reply.
        assertEquals(8, db.getHotdictInfo().size());
        db.close();
        final HotdictImageView image = find(HotdictImageView.class, null);
        // Waits until a bitmap with the served thumbnail's width of 96 replaces whatever the view
        // showed first.
        UpdateHost.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        final ImageButton share = find(ImageButton.class, null);
        UpdateHost.waitUntil(() -> share.getVisibility() == View.VISIBLE);
        assertTrue(share.getBackground() instanceof StateListDrawable);
        // The server has counted exactly one page request so far.
        assertEquals(1, UpdateServer.pageViews());

        // pulled down and let go: nothing newer on the server
        refresh();
        // A different toast text is awaited here, so the earlier success toast cannot end the wait
        // early.
        waitForPage(activity.getString(R.string.refresh_hotdict_vain));

        // Takes the spans over the first four characters; clicking the first URLSpan starts a VIEW
        // activity, and its data is read back as the next started intent.
        URLSpan[] link = ((Spanned) find(TextView.class, "更多热词").getText()).getSpans(0, 4, URLSpan.class);
        link[0].onClick(page);
        assertEquals("http://ime.update.example/hotdict.html",
                shadowOf(activity).getNextStartedActivity().getDataString());

        find(TextView.class, "下载完整版输入法").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("现在下载完整版输入法吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets any work that the click posted run before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("http://ime-download.example/d5", shadowOf(activity).getNextStartedActivity().getDataString());

        // Share starts a chooser whose EXTRA_INTENT is the send intent carrying the week's words.
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("本周热词 情绪价值、摆烂"));

        // The thumbnail opens the popup held in the activity's private field pw; the wait ends
        // once its progress bar R.id.pb is gone and the large image is loaded.
        image.performClick();
        final PopupWindow popup = ReflectionHelpers.getField(activity, "pw");
        UpdateHost.waitUntil(() -> popup.isShowing()
                && popup.getContentView().findViewById(R.id.pb).getVisibility() == View.GONE);
        ImageView big = popup.getContentView().findViewById(R.id.iv);
        assertEquals(480, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        // A DOWN and UP at the same y on the popup content is a tap, and that tap closes the
        // popup.
        drag(popup.getContentView(), 10, 10);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aSecondReplyThroughTheSameConnectionStoresOnlyItsOwnWords() throws Exception {
        // Environment is set up by hand because no activity or service in this test creates it.
        Environment.initInstance(RuntimeEnvironment.getApplication());
        InternetConnection ic = new InternetConnection(RuntimeEnvironment.getApplication(),
                Environment.MESSAGE_FILE_PATH);
        // Both calls return HTTP 200 through the same InternetConnection instance.
        assertEquals(200, ic.updateWords("date="));
        assertEquals(200, ic.updateWords("date="));
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
        db.open();
        // Still eight after two calls, the same count a single download leaves in the first test.
        assertEquals(8, db.getHotdictInfo().size());
        db.close();
    }

    /** The error view's text, once the page shows it. */
    private String error(int expected) throws Exception {
        // The null check is needed because the error view only exists once the page has failed;
        // the wait also requires its text to match the expected string.
        String text = activity.getString(expected);
        UpdateHost.waitUntil(() -> page.findViewById(R.id.tv_error_content_begin) != null
                && text.equals(((TextView) page.findViewById(R.id.tv_error_content_begin)).getText().toString()));
        return text;
    }

    private void refresh() {
        // Pulls from y=100 down to 700 and releases there; repeating 700 makes the last MOVE and
        // the UP land on the same spot.
        drag(activity.findViewById(R.id.refresh), 100, 400, 700, 700);
    }

    /** Wi-Fi connected, or no network at all. */
    private static void network(boolean up) {
        // Both the Wi-Fi and the mobile entries are set so neither type reports a connected state
        // left from before; the active network is the Wi-Fi info when up and null when down.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        network.setActiveNetworkInfo(up ? wifi : null);
    }

    @Test
    public void showsWhatWentWrong() throws Exception {
        network(false);
        open();
        // With no active network the page shows the network error.
        error(R.string.operation_error_net);

        network(true);
        UpdateServer.busy(true);
        refresh();
        // With Wi-Fi up and the server busy, a refresh gives the busy error instead.
        error(R.string.operation_error_net_busy);
        UpdateServer.busy(false);
        UpdateServer.stop();
        refresh();
        // With the server stopped while Wi-Fi is up, the Wi-Fi variant of the error shows.
        error(R.string.operation_error_net_wifi);
        // Calling onWindowStop with 33 switches the shown error to the timeout text.
        activity.onWindowStop(33);
        error(R.string.operation_error_net_timeout);

        // The server comes back without 1.7.0 withdrawn, so a refresh raises the new-release
        // dialog; declining it leaves the not-updated error with its update tip.
        UpdateServer.start();
        refresh();
        UpdateHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog newRelease = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_new_sw), shadowOf(newRelease).getMessage().toString());
        newRelease.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        error(R.string.operation_error_not_update_apk);
        assertEquals(activity.getString(R.string.operation_error_tip_update),
                ((TextView) page.findViewById(R.id.tv_error_tip)).getText().toString());
    }

    /**
     * Writes the markup as UTF-8 to the hot-word cache file, creating its folder first, so the
     * next open() renders it.
     */
    private void cache(String page) throws Exception {
        new File(HotdictUtil.HOTDICT_DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(HotdictUtil.HOTDICT_DIR + HotdictUtil.HOTDICT_FILENAME)) {
            out.write(page.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void rendersTheCachedPageAndItsFallbacks() throws Exception {
        // Covers four comma-separated padding values, a TextView without text, a layout_below rule
        // on id 1, an image whose URL gives no image, and a share button with a default image.
        cache("<root><LinearLayout android:layout_width=\"fill_parent\" android:layout_height=\"wrap_content\">"
                + "<RelativeLayout android:layout_width=\"fill_parent\" android:layout_height=\"wrap_content\">"
                + "<TextView android:id=\"1\" android:text=\"a\" sogouime:padding=\"1px,2px,3px,4px\""
                + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
                + "<TextView android:id=\"2\" android:layout_below=\"1\""
                + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
                + "<ImageView android:tag=\"http://ime.update.example/img/none.png\" sogouime:img_size=\"2\""
                + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
                + "<ImageButton sogouime:action_share=\"x\" sogouime:default_img=\"http://ime.update.example/img/none.png\""
                + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
                + "</RelativeLayout></LinearLayout></root>");
        open();
        // the page is built on a worker thread, view by view
        UpdateHost.waitUntil(() -> find(ImageButton.class, null) != null && find(HotdictImageView.class, null) != null);
        final ImageButton share = find(ImageButton.class, null);
        final HotdictImageView image = find(HotdictImageView.class, null);
        // The image first shows loading_b; the wait ends once it moves on, and it must land on the
        // temp_no_img_b fallback.
        UpdateHost.waitUntil(() -> share.getVisibility() == View.VISIBLE
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.loading_b);
        assertEquals(R.drawable.temp_no_img_b, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.selector_share, shadowOf(share.getBackground()).getCreatedFromResId());
        // The outer layout has no background attribute and is drawn black.
        assertEquals(Color.BLACK, ((ColorDrawable) page.getChildAt(0).getBackground()).getColor());
        TextView first = page.findViewById(1);
        // "1px,2px,3px,4px" is read as top, bottom, left, right, the same order ValueUtilTest
        // checks for getPadding.
        assertEquals(3, first.getPaddingLeft());
        assertEquals(1, first.getPaddingTop());
        assertEquals(4, first.getPaddingRight());
        assertEquals(2, first.getPaddingBottom());
        TextView second = page.findViewById(2);
        // A TextView without a text attribute is given a warning text instead of being left empty.
        assertEquals("Warning: Please add the attr 'text'", second.getText().toString());
        // layout_below="1" becomes a BELOW rule on the view with id 1.
        assertEquals(1, ((RelativeLayout.LayoutParams) second.getLayoutParams()).getRule(RelativeLayout.BELOW));

        // a page that can't be read points to the hot-word web page instead
        cache("<root><LinearLayout>");
        // open() replaces activity and page, so the checks below see the new instance built over
        // the unclosed root.
        open();
        error(R.string.operation_error_xml_begin);
        URLSpan[] link = ((Spanned) ((TextView) page.findViewById(R.id.tv_error_content_middle)).getText())
                .getSpans(0, 10, URLSpan.class);
        assertEquals(activity.getString(R.string.hotdict_web_url), link[0].getURL());
    }
}
