package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.UpdateHost;
import com.sohu.inputmethod.shotdict.DatabaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingHotdictXmlActivityTest {
    private SettingHotdictXmlActivity activity;
    private ScrollView page;

    @Before
    public void setUp() throws Exception {
        UpdateHost.setUp();
    }

    /** The hot-word tab, started from the tab host as its tab would start it. */
    private void open() throws Exception {
        SogouIMESettingsTab tabs = Robolectric.buildActivity(SogouIMESettingsTab.class).setup().get();
        TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag("hotwords");
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        activity = Robolectric.buildActivity(SettingHotdictXmlActivity.class, intent).setup().get();
        page = activity.findViewById(R.id.sv);
    }

    private void waitForPage(String toast) throws Exception {
        UpdateHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<View> views(View view, List<View> list) {
        list.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), list);
        }
        return list;
    }

    private <T extends View> T find(Class<T> type, String text) {
        for (View v : views(page, new ArrayList<View>())) {
            if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static void drag(View view, int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 100, ys[i], 0));
        }
    }

    @Test
    public void downloadsShowsRefreshesAndOpensItsLinks() throws Exception {
        UpdateServer.withdraw("1.7.0");
        open();
        waitForPage(activity.getString(R.string.refresh_hotdict_success));
        assertTrue(new File(HotdictUtil.HOTDICT_DIR + HotdictUtil.HOTDICT_FILENAME).isFile());
        assertNotNull(find(TextView.class, "情绪价值"));
        DatabaseService db = new DatabaseService(activity);
        db.open();
        assertEquals(8, db.getHotdictInfo().size());
        db.close();
        final HotdictImageView image = find(HotdictImageView.class, null);
        UpdateHost.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        final ImageButton share = find(ImageButton.class, null);
        UpdateHost.waitUntil(() -> share.getVisibility() == View.VISIBLE);
        assertTrue(share.getBackground() instanceof StateListDrawable);
        assertEquals(1, UpdateServer.pageViews());

        // pulled down and let go: nothing newer on the server
        drag(activity.findViewById(R.id.refresh), 100, 400, 700, 700);
        waitForPage(activity.getString(R.string.refresh_hotdict_vain));

        URLSpan[] link = ((Spanned) find(TextView.class, "更多热词").getText()).getSpans(0, 4, URLSpan.class);
        link[0].onClick(page);
        assertEquals("http://ime.update.example/hotdict.html",
                shadowOf(activity).getNextStartedActivity().getDataString());

        find(TextView.class, "下载完整版输入法").performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("现在下载完整版输入法吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://ime-download.example/d5", shadowOf(activity).getNextStartedActivity().getDataString());

        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("本周热词 情绪价值、摆烂"));

        image.performClick();
        final PopupWindow popup = ReflectionHelpers.getField(activity, "pw");
        UpdateHost.waitUntil(() -> popup.isShowing()
                && popup.getContentView().findViewById(R.id.pb).getVisibility() == View.GONE);
        ImageView big = popup.getContentView().findViewById(R.id.iv);
        assertEquals(480, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        drag(popup.getContentView(), 10, 10);
        assertFalse(popup.isShowing());
    }
}
