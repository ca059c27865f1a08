/*
 * Exercises downloads from the ranking list and the detail screen against the AppStoreServer. It
 * covers starting, pausing and resuming a download, handing the file to the package installer, and
 * opening an installed app. It also covers package added and removed broadcasts, the repair of
 * stale records a killed run left in the database, and update offers for installed apps and for
 * the client itself. Each row's download button is read through its content description, which
 * names the action it offers. install and remove change Robolectric's package manager and
 * broadcast the change, and record writes a database row as an earlier run would. Calling start
 * again relaunches over the same state.
 */
package com.lorvitro.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.logic.model.AppInfoBean;
import com.lorvitro.appstore.service.database.DatabaseDao;
import com.lorvitro.appstore.ui.MainActivity;
import com.lorvitro.appstore.ui.detail.DetailMainActivity;
import com.lorvitro.appstore.util.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Issue 7: download, pause, resume, install, open and update apps, install tracking, start-up repair. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Replaced on every start, so it always points at the latest launch.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Tests call start themselves, so a test can seed records or packages and then start again
        // over them.
        Screen.device();
    }

    /** Starts the app (again), as its launcher does, and waits for the ranking list. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ranking list is ready once it shows all ten apps from the server.
        Screen.until(() -> ListsTest.names(list()).size() == 10);
    }

    private ListView list() {
        return main.getLocalActivityManager().getActivity("one").findViewById(R.id.app_listView);
    }

    /** The row that shows the app, scrolled to; null until it is on screen. */
    private View row(String name) {
        // Returns null after asking the list to scroll, so callers retry inside a wait until
        // layout brings the row on screen. A row at the last visible position counts as off
        // screen.
        ListView list = list();
        int position = ListsTest.names(list).indexOf(name);
        if (position < list.getFirstVisiblePosition() || position >= list.getLastVisiblePosition()) {
            list.setSelection(position);
            return null;
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** What the row's download button offers, once the row is on screen. */
    private String button(String name) {
        View row = row(name);
        // Stays null until the row is on screen, and then gives the label of the action offered,
        // such as 下载 before any download.
        return row == null ? null : String.valueOf(row.findViewById(R.id.download_status_imageView).getContentDescription());
    }

    private void tap(String name) {
        Screen.until(() -> row(name) != null);
        // row is called again because the view from inside the wait was only checked, not kept.
        row(name).findViewById(R.id.download_status_imageView).performClick();
    }

    private boolean showsProgress(String name) {
        View row = row(name);
        return row != null && row.findViewById(R.id.downloading_layout).getVisibility() == View.VISIBLE;
    }

    private static File apk(String appId) {
        // Downloads go under AppStore/DownLoad on external storage, named by app id, as in 103.apk
        // for Photo Editor.
        return new File(Environment.getExternalStorageDirectory(), "AppStore/DownLoad/" + appId + ".apk");
    }

    /** The system installs (or removes) the package and tells the apps. */
    private static void install(String packageName, int versionCode) {
        // Registers a launcher activity named package + ".Main" so the app can find and start it.
        // It then sets the version code that update checks compare.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        packages.getInternalMutablePackageInfo(packageName).versionCode = versionCode;
        // Sends PACKAGE_ADDED with a package: data URI, as the system does after an install.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private static void remove(String packageName) {
        // Deletes the package, then broadcasts PACKAGE_REMOVED so that rows can react.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packageName);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
    }

    /** A download record as a run of the app left it. */
    private static void record(String appId, int status, String packageName, int percent) {
        // Status is the raw stored value. The path is always the app's apk path, whether or not
        // that file exists.
        AppInfoBean bean = new AppInfoBean();
        bean.setAppId(appId);
        bean.setStatus(status);
        bean.setFilepath(apk(appId).getPath());
        bean.setPackageName(packageName);
        bean.setDownloadPercent(percent);
        DatabaseDao.saveOrUpdate(bean);
    }

    @Test
    public void downloadShowsProgressOnRowAndDetailThenInstall() {
        start();
        Screen.until(() -> row("Photo Editor") != null);
        row("Photo Editor").findViewById(R.id.left_layout).performClick();
        Screen.until(() -> true);
        DetailMainActivity detail = Robolectric.buildActivity(DetailMainActivity.class, Screen.started()).setup().get();
        TextView detailButton = detail.findViewById(R.id.detail_download_btn);
        detailButton.performClick();
        // Progress must show on the row and on the detail screen at once, since both follow one
        // download.
        Screen.until(() -> showsProgress("Photo Editor")
                && detail.findViewById(R.id.progressbar_loading).getVisibility() == View.VISIBLE);
        // While the download runs, the detail button offers 暂停.
        assertEquals("暂停", detailButton.getText().toString());
        Screen.until(() -> "安装".equals(button("Photo Editor")));
        assertEquals("安装", detailButton.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.progressbar_loading).getVisibility());
        // The finished file holds all 600000 bytes that the server gives for app 103.
        assertEquals(600000, apk("103").length());
    }

    @Test
    public void pausedDownloadGoesOnFromWhereItStopped() throws Exception {
        start();
        tap("Photo Editor");
        // Waits for the stored percent to reach 10, so some bytes are on disk before the pause.
        Screen.until(() -> DBUtil.getDownloadPercent("103") >= 10);
        tap("Photo Editor");
        // After the pause the file is partial, and it must not grow over a further 300 ms.
        Screen.until(() -> "继续".equals(button("Photo Editor")));
        long stopped = apk("103").length();
        assertTrue(stopped > 0 && stopped < 600000);
        long end = System.currentTimeMillis() + 300;
        Screen.until(() -> System.currentTimeMillis() > end);
        assertEquals(stopped, apk("103").length());

        // Resuming must end with a file equal byte for byte to the whole apk from the server.
        // Bytes resent from the start, or written twice, would fail this.
        tap("Photo Editor");
        Screen.until(() -> "安装".equals(button("Photo Editor")));
        try (InputStream whole = new URL("http://appstore.example/apk/103.apk").openStream()) {
            assertArrayEquals(whole.readAllBytes(), Files.readAllBytes(apk("103").toPath()));
        }
    }

    @Test
    public void installHandsTheDownloadToThePackageInstaller() {
        start();
        tap("Quick Scan");
        Screen.until(() -> "安装".equals(button("Quick Scan")));
        tap("Quick Scan");
        // Tapping 安装 starts ACTION_VIEW on the file URI with the apk MIME type, which reaches the
        // package installer.
        Intent installer = Screen.started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk("108")), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void installedAppOpensAndRemovedAppCanBeInstalledAgain() {
        start();
        tap("Quick Scan");
        Screen.until(() -> "安装".equals(button("Quick Scan")));
        // Installing version 3 switches the row to 打开 once the broadcast arrives.
        install("com.example.scan", 3);
        Screen.until(() -> "打开".equals(button("Quick Scan")));
        tap("Quick Scan");
        // Opening starts the launcher activity registered for the package.
        assertEquals(new ComponentName("com.example.scan", "com.example.scan.Main"), Screen.started().getComponent());

        remove("com.example.scan");
        // Removing the package makes the kept download installable again.
        Screen.until(() -> "安装".equals(button("Quick Scan")));
    }

    @Test
    public void startRepairsTheStatesAKilledRunLeft() throws Exception {
        start();
        apk("105").getParentFile().mkdirs();
        // 120000 zero bytes on disk make the partial file of the interrupted download.
        Files.write(apk("105").toPath(), new byte[120000]);
        record("105", 1, "com.example.chess", 40); // downloading, with its file
        record("109", -1, "com.example.words", 0); // connecting
        record("110", 3, "com.example.bus", 100); // downloaded, file gone
        record("104", 3, "com.example.music", 100); // downloaded, file gone, installed
        install("com.example.music", 1);
        // Relaunches over the seeded records.
        start();
        // The interrupted download becomes resumable and keeps its 40%.
        Screen.until(() -> "继续".equals(button("Chess Master")));
        assertEquals("40%", ((TextView) row("Chess Master").findViewById(R.id.download_percent_textView)).getText());
        // The connecting record and the downloaded one whose file is gone both go back to 下载. The
        // installed app shows 打开 although its file is gone.
        Screen.until(() -> "下载".equals(button("Word Puzzle")));
        Screen.until(() -> "下载".equals(button("Bus Times")));
        Screen.until(() -> "打开".equals(button("Music Box")));
    }

    @Test
    public void installedAppsWithANewerVersionShowUpdate() {
        start();
        record("101", 4, "com.example.notes", 100);
        record("102", 4, "com.example.weather", 100);
        install("com.example.notes", 1); // the server has 3
        install("com.example.weather", 5); // the server has 5
        start();
        // Notes Plus sits below the server's version, so it offers 更新. Weather Now matches the
        // server's version, so it offers 打开.
        Screen.until(() -> "更新".equals(button("Notes Plus")));
        Screen.until(() -> "打开".equals(button("Weather Now")));
    }

    @Test
    public void newerClientIsOfferedAndDownloaded() {
        // A client version code of 0 makes the server's client count as newer, so start-up offers
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        start();
        Screen.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster lists and fewer crashes.", shadowOf(offer).getMessage().toString());
        // Cleared so that the wait below sees the progress dialog this download creates.
        FusionField.progress = null;
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the dialog exists and has been closed, which is when the download has ended.
        Screen.until(() -> FusionField.progress != null && !FusionField.progress.isShowing());
        // The client apk sits in the same folder as app downloads, and apk("x") only supplies that
        // folder.
        File client = new File(apk("x").getParentFile(), "AppStore1.0.apk");
        assertEquals(200000, client.length());
        // The client apk is handed to the installer like any other apk.
        assertEquals(Uri.fromFile(client), Screen.started().getData());
    }

    @Test
    public void currentClientIsNotOfferedAnUpdate() {
        start();
        // With the real version code, no dialog has appeared after a second.
        long end = System.currentTimeMillis() + 1000;
        Screen.until(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
