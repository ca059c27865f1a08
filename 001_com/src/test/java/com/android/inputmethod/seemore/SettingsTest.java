/*
 * These tests drive SettingsActivity and SettingsHelpActivity through Robolectric controllers,
 * with ImeHost.imeState setting whether the input method is enabled and chosen. choose() works a
 * ListPreference as a user would, through its dialog. Launcher is a fake launcher content provider
 * that records INSTALL_SHORTCUT broadcasts and answers queries from them. After each test, every
 * screen opened is destroyed and the static Settings is reset to prediction on with every mode 0,
 * so the next test starts from the defaults.
 */
package com.android.inputmethod.seemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings screen and the help guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final List<ActivityController<SettingsActivity>> opened =
            new ArrayList<ActivityController<SettingsActivity>>();

    /** The settings screen started, as from the launcher; the test's end closes it. */
    private SettingsActivity open() {
        opened.add(Robolectric.buildActivity(SettingsActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void closeAndDefaultSettings() {
        for (ActivityController<SettingsActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        // Settings is static: it is bound to the default preferences before the defaults are put
        // back, then released so the next test gets a new instance.
        Settings.getInstance(PreferenceManager.getDefaultSharedPreferences(app), app);
        Settings.setPrediction(true);
        Settings.setCnLayoutMode(0);
        Settings.setCnSkinPeelerMode(0);
        Settings.setCnSwitchInputMode(0);
        Settings.setShuangpinMode(0);
        Settings.releaseInstance();
    }

    /** A choice in a list: a tap on it, then on the value in its dialog. */
    static void choose(ListPreference list, String value) {
        // A reflective onClick opens the list's dialog as a tap would. The looper is idled so the
        // dialog shows, the item's index is taken from its value, and the looper is idled again so
        // the choice takes effect before the caller checks it.
        ReflectionHelpers.callInstanceMethod(list, "onClick");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                .clickOnItem(list.findIndexOfValue(value));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theValuesAreSavedAndTheInputMethodUsesThem() {
        ImeHost host = new ImeHost();
        // The input method is marked enabled and chosen; with neither, the settings screen
        // finishes and starts the help guide instead.
        ImeHost.imeState(true, true);
        ActivityController<SettingsActivity> controller = Robolectric
                .buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        CheckBoxPreference prediction = (CheckBoxPreference) settings.findPreference("Prediction");
        assertTrue(prediction.isChecked());
        // The checkbox starts checked, so one click turns prediction off.
        ReflectionHelpers.callInstanceMethod(prediction, "onClick");
        ListPreference layout = (ListPreference) settings.findPreference("CnLayout");
        choose(layout, "1");
        // The summary follows the chosen entry: value 1 shows 九宫格.
        assertEquals("九宫格", layout.getSummary());
        choose((ListPreference) settings.findPreference("CnSkinPeeler"), "1");
        controller.pause().stop().destroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.activity);
        assertFalse(prefs.getBoolean("Prediction", true));
        assertEquals("1", prefs.getString("CnLayout", null));

        // After a restart the saved values are used: CnLayout 1 loads skb_phone_w, and since
        // prediction is off, a commit returns to STATE_IDLE.
        host.restart();
        assertEquals(R.xml.skb_phone_w, host.skb());
        host.touchAll("64");
        host.key(KeyEvent.KEYCODE_SPACE);
        assertEquals(1, host.text().length());
        assertEquals(PinyinIME.ImeState.STATE_IDLE, host.ime.getImeState());
    }

    @Test
    public void aSwitchInputChangeIsBroadcastAndTheNumericCodesHaveThePromptList() {
        ImeHost.imeState(true, true);
        SettingsActivity settings = open();
        ListPreference shuangpin = (ListPreference) settings.findPreference("Shuangpin");
        ListPreference layout = (ListPreference) settings.findPreference("CnLayout");
        assertEquals("双拼输入", shuangpin.getTitle());
        // Broadcasts sent before this test's choices are counted, so that only the new ones are
        // compared.
        int before = switches(settings).size();
        // Numeric codes (value 1) turn the Shuangpin list into 输入提示, with summary 关闭, and disable
        // the layout list; value 0 undoes both.
        choose((ListPreference) settings.findPreference("CnSwitchInput"), "1");
        assertEquals("输入提示", shuangpin.getTitle());
        assertEquals("关闭", shuangpin.getSummary());
        assertFalse(layout.isEnabled());
        choose((ListPreference) settings.findPreference("CnSwitchInput"), "0");
        assertEquals("双拼输入", shuangpin.getTitle());
        assertTrue(layout.isEnabled());

        List<Boolean> sent = switches(settings);
        // Choosing 1 then 0 sends switch_input false, then true.
        assertEquals(List.of(false, true), sent.subList(before, sent.size()));
    }

    /** The switch broadcasts sent so far: whether each asks for pinyin. */
    private static List<Boolean> switches(SettingsActivity settings) {
        List<Boolean> sent = new ArrayList<Boolean>();
        for (Intent intent : Shadows.shadowOf(settings.getApplication()).getBroadcastIntents()) {
            if ("switch_action_SeemoreIME".equals(intent.getAction())) {
                // A broadcast without the extra counts as false.
                sent.add(intent.getBooleanExtra("switch_input", false));
            }
        }
        return sent;
    }

    /** The launcher's part: its favourites, where an INSTALL_SHORTCUT broadcast puts a shortcut. */
    public static class Launcher extends ContentProvider {
        /**
         * Static, so the receiver and the provider instance that Robolectric creates share one
         * list; install() empties it first.
         */
        static final List<String> titles = new ArrayList<String>();

        static void install() {
            titles.clear();
            // Registered under the authority com.android.launcher.settings, so the settings
            // screen's query reaches this provider.
            Robolectric.setupContentProvider(Launcher.class, "com.android.launcher.settings");
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    titles.add(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                }
            }, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Only titles equal to the first selection argument are returned. Each row has two
            // values, the title and null, so the projection must name two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String title : titles) {
                if (title.equals(args[0])) {
                    cursor.addRow(new Object[] { title, null });
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theDesktopShortcutIsAddedOnce() {
        // The first open's broadcast adds the title, which query then finds, so two opens leave
        // exactly one entry.
        Launcher.install();
        ImeHost.imeState(true, true);
        open();
        open();
        assertEquals(List.of("拼音输入法设置"), Launcher.titles);
    }

    /** The advanced settings' tabs, which the manifest registers beside this screen. */
    @Test
    public void theAdvancedEntryOpensTheTabsAndGoesWhereNothingAnswersIt() {
        ImeHost.imeState(true, true);
        Context app = RuntimeEnvironment.getApplication();
        ComponentName tabs = new ComponentName(app.getPackageName(),
                "com.sohu.inputmethod.settings.SogouIMESettingsTab");
        SettingsActivity settings = open();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The list position of the Advanced preference is found first, so that the click goes
            // to that row.
            if (list.getItemAtPosition(i) == settings.findPreference("Advanced")) {
                Shadows.shadowOf(list).performItemClick(i);
            }
        }
        assertEquals(tabs, Shadows.shadowOf(settings).getNextStartedActivity().getComponent());

        // Once the tabs activity is no longer installed, a newly opened screen has no Advanced
        // entry.
        Shadows.shadowOf(app.getPackageManager()).removeActivity(tabs);
        assertNull(open().findPreference("Advanced"));
    }

    @Test
    public void theHelpGuideShowsTheStepOfTheInputMethodsState() {
        // Neither enabled nor chosen: create() alone finishes the screen and starts the help
        // guide, which is then built from that intent.
        ImeHost.imeState(false, false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
        assertTrue(settings.isFinishing());
        Intent help = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsHelpActivity.class.getName(), help.getComponent().getClassName());

        ActivityController<SettingsHelpActivity> controller = Robolectric
                .buildActivity(SettingsHelpActivity.class, help).setup();
        SettingsHelpActivity guide = controller.get();
        assertEquals("第一步：启用输入法", guide.getTitle());
        guide.findViewById(R.id.next_button_1).performClick();
        // The first step's button opens the system's input method settings.
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS,
                Shadows.shadowOf(guide).getNextStartedActivity().getAction());

        ImeHost.imeState(true, false);
        // Pausing and resuming re-checks the state and moves the guide to step two once the input
        // method is enabled.
        controller.pause().resume();
        assertEquals("第二步：选用输入法", guide.getTitle());
        guide.findViewById(R.id.next_button_2).performClick();

        ImeHost.imeState(true, true);
        // A window focus change re-checks the state again; once the input method is chosen the
        // guide shows step three.
        controller.windowFocusChanged(true);
        assertEquals("第三步：完成", guide.getTitle());
        guide.findViewById(R.id.next_button_3).performClick();
        assertEquals(SettingsActivity.class.getName(),
                Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The last step's button opens the settings screen and finishes the guide.
        assertTrue(guide.isFinishing());
    }
}
