/*
 * Exercises the tab host activity and two of its tabs. tab() reads a spec's shadow by tag, and
 * open() builds that tab's activity from its content intent, as the tab host would. The first test
 * checks the tab labels and lists a cell dictionary file placed in the scan folder. The second
 * drives the settings tab's download, upgrade and share preferences.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.UpdateHost;
import com.sohu.inputmethod.shotdict.HotDictUpdate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTabTest {
    /**
     * Gives each test its own folder as the download target, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SogouIMESettingsTab tabs;

    @Before
    public void setUp() throws Exception {
        UpdateHost.setUp();
        tabs = Robolectric.buildActivity(SogouIMESettingsTab.class).setup().get();
    }

    private ShadowTabHost.ShadowTabSpec tab(String tag) {
        TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
        return Shadow.extract(spec);
    }

    /** The activity of a tab, started as the tab host starts it. */
    private <T extends Activity> T open(Class<T> type, String tag) {
        return Robolectric.buildActivity(type, tab(tag).getContentAsIntent()).setup().get();
    }

    @Test
    public void showsItsThreeTabsAndTheCellDictionaries() throws Exception {
        // The first tab is the current one right after setup.
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertEquals("设置", tab("settings").getIndicatorLabel());
        assertEquals("热词", tab("hotwords").getIndicatorLabel());
        assertEquals("细胞词库", tab("celldict").getIndicatorLabel());
        assertEquals(SettingHotdictXmlActivity.class.getName(),
                tab("hotwords").getContentAsIntent().getComponent().getClassName());

        // A 2048-byte .scel file in the scan path; the list shows its name without the extension.
        // It is deleted in the finally block so later tests do not see it.
        File cell = new File(HotDictUpdate.CELL_DICT_SCAN_PATH_SD, "网络流行语.scel");
        cell.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cell)) {
            out.write(new byte[2048]);
        }
        try {
            CellDictManagerList cells = open(CellDictManagerList.class, "celldict");
            ListView list = cells.getListView();
            // populateItems lays out the list rows, so getChildCount and the row views are
            // available.
            shadowOf(list).populateItems();
            boolean listed = false;
            // Any row whose text1 matches sets listed, so the row order does not matter.
            for (int i = 0; i < list.getChildCount(); i++) {
                listed |= ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()
                        .toString().equals("网络流行语");
            }
            assertTrue(listed);
            // The rank button opens the rank link as a started activity.
            cells.findViewById(R.id.cell_manager_button_rank).performClick();
            assertEquals(cells.getString(R.string.rank_cell_link),
                    shadowOf(cells).getNextStartedActivity().getDataString());
        } finally {
            cell.delete();
        }
    }

    @Test
    public void settingsTabDownloadsUpgradesAndShares() throws Exception {
        SogouIMESettings settings = open(SogouIMESettings.class, "settings");

        settings.onPreferenceTreeClick(settings.getPreferenceScreen(),
                settings.findPreference(settings.getString(R.string.pref_sogou_ime_full_version_download)));
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        File dir = new File(folder.getRoot(), "apk/");
        ((EditText) save.findViewById(R.id.sogou_ime_settings_save_to_sd_edit)).setText(dir.getPath() + "/");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the posted work that creates the folder and starts the download
        // link.
        ShadowLooper.idleMainLooper();
        assertTrue(dir.isDirectory());
        assertEquals("http://ime-download.example/d5", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.onPreferenceTreeClick(settings.getPreferenceScreen(),
                settings.findPreference(settings.getString(R.string.pref_sogou_ime_core_upgrade)));
        // Waiting on the title "升级输入法" skips any other dialog that may show first.
        UpdateHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && "升级输入法".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        settings.onPreferenceTreeClick(settings.getPreferenceScreen(),
                settings.findPreference(settings.getString(R.string.pref_sogou_ime_friend_share)));
        // Friend share sends a SEND intent whose text is msg_sms_share.
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(settings.getString(R.string.msg_sms_share), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
