/*
 * Runs MainActivity under Robolectric against the AppStoreServer that Screen.device serves at
 * appstore.example, and drives its four tabs by clicks, typed text, key events and direct scroll
 * callbacks. Each tab is the activity that LocalActivityManager holds under "one" to "four".
 * Worker threads answer on their own, so every check waits in Screen.until while the main looper
 * runs. setUp must run before start(), and asked swaps the server's handler for a counting one
 * that still passes each request on. The failure test installs a handler answering 503, then calls
 * Screen.device again to bring the normal answers back.
 */
package com.lorvitro.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.ui.MainActivity;
import com.lorvitro.appstore.ui.app.AppActivity;
import com.lorvitro.appstore.ui.app.SortActivity;
import com.lorvitro.appstore.ui.detail.AboutActivity;
import com.lorvitro.appstore.ui.detail.FeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.AppStoreServer;
import stubs.StubServer;

/** Issue 5: the tabs' lists from the server, search, the More tab, exit, and a server that fails. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private AppStoreServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must come before start(): the activity's tabs are launched during setup and need the
        // mounted storage, the sandbox flag and the server already in place.
        server = Screen.device();
    }

    /** Counts, from now on, the requests that the app posts to the stand-in's endpoint name. */
    private AtomicInteger asked(String name) throws IOException {
        AtomicInteger asked = new AtomicInteger();
        // Registers the counter in place of the handler serving HOST, so requests made before this
        // call are not counted; every request is still answered by server.handle.
        StubServer.serve(AppStoreServer.HOST, exchange -> {
            // Only the exact endpoint path counts: "rankinglist" matches "/rankinglist.do" and
            // nothing else, so image and APK requests pass through uncounted.
            if (exchange.getRequestURI().getPath().equals("/" + name + ".do")) {
                asked.incrementAndGet();
            }
            server.handle(exchange);
        });
        return asked;
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the tabs exist once this
        // returns; each test calls it again, giving a fresh main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list of the tab that LocalActivityManager runs under id. */
    private ListView list(String id) {
        return main.getLocalActivityManager().getActivity(id).findViewById(R.id.app_listView);
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // getCount includes the footer row, so it is subtracted: 10 apps and a footer give
        // getCount 11 and positions 0 to 9. Every other row must be an AppInfoItem, or the cast
        // fails.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((AppInfoItem) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void rankingShowsAppsByDownloadsAndLoadsTheLastPageAtTheFooter() throws Exception {
        start();
        ListView list = list("one");
        Screen.until(() -> names(list).size() == 10);
        assertEquals(Arrays.asList("Pocket Map", "Weather Now", "Radio FM"), names(list).subList(0, 3));
        SortActivity sort = (SortActivity) main.getLocalActivityManager().getActivity("one");
        // Counting starts only after the first page has arrived, so the count covers the next page
        // alone.
        AtomicInteger asked = asked("rankinglist");
        // the list comes to rest with its footer as the last row shown, and again while that page
        // loads: the page is asked for once
        sort.onScroll(list, 5, 6, 11);
        sort.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second rest before the page arrives must not ask again.
        sort.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 12 rows are the first page of 10 plus the 2 apps of the next page.
        Screen.until(() -> names(list).size() == 12);
        assertEquals("Star Gazer", names(list).get(11));
        assertEquals(1, asked.get());
        // two apps are fewer than a page: that was the last one, and the footer is gone
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void recommendedTabListsTheRecommendedApps() {
        start();
        main.findViewById(R.id.recommend_imageView).performClick();
        assertTrue(main.findViewById(R.id.recommend_imageView).isSelected());
        ListView list = list("two");
        Screen.until(() -> names(list).size() == 5);
        assertEquals(Arrays.asList("Notes Plus", "Weather Now", "Music Box", "Pocket Map", "Bus Times"), names(list));
    }

    @Test
    public void allAppsTabSearchesByKeywordAndClearsTheSearch() throws Exception {
        start();
        main.findViewById(R.id.app_imageView).performClick();
        // Cast so that the scroll callbacks can be called directly, as the ranking test does on
        // SortActivity.
        AppActivity all = (AppActivity) main.getLocalActivityManager().getActivity("three");
        View page = all.getWindow().getDecorView();
        ListView list = list("three");
        EditText search = page.findViewById(R.id.search_condition_view);
        TextView result = page.findViewById(R.id.result_textView);
        Screen.until(() -> names(list).size() == 10);
        // at rest on the footer twice while the next page loads: it is asked for once
        AtomicInteger asked = asked("applications");
        all.onScroll(list, 5, 6, 11);
        all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screen.until(() -> names(list).size() == 12);
        assertEquals(1, asked.get());

        search.requestFocus();
        search.setText("weather");
        // The server matches the keyword as a case-insensitive part of the name, giving two apps
        // in its own list order.
        Screen.until(() -> names(list).equals(Arrays.asList("Weather Now", "Sky Weather")));
        // The count shown comes from the totalSize that the server adds to search answers.
        assertEquals("共有2个搜索结果", result.getText().toString());

        // a word that no app holds: an empty list and a count of 0
        search.setText("zzz");
        // Both conditions are checked together because the list and the count text may change at
        // different moments.
        Screen.until(() -> names(list).isEmpty() && result.getText().toString().equals("共有0个搜索结果"));

        // Closing clears the box and goes back to the unfiltered first page of 10, with the count
        // line hidden.
        page.findViewById(R.id.close_imageView).performClick();
        assertEquals("", search.getText().toString());
        Screen.until(() -> names(list).size() == 10);
        assertEquals(View.GONE, result.getVisibility());
    }

    @Test
    public void moreTabCallsAndOpensFeedbackAndAbout() {
        start();
        main.findViewById(R.id.more_imageView).performClick();
        View page = main.getLocalActivityManager().getActivity("four").getWindow().getDecorView();

        page.findViewById(R.id.call_layout).performClick();
        // Each started() call takes the next recorded intent, so the three checks read the call,
        // the feedback and the about intents in the order they were started.
        Intent call = Screen.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());

        page.findViewById(R.id.retroaction).performClick();
        assertEquals(FeedBackActivity.class.getName(),
                Screen.started().getComponent().getClassName());
        page.findViewById(R.id.about_btn).performClick();
        assertEquals(AboutActivity.class.getName(),
                Screen.started().getComponent().getClassName());
    }

    @Test
    public void backOrTheLogoAsksBeforeExit() {
        start();
        main.findViewById(R.id.logo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Always true: this only runs the looper for one 20 ms step, so the click's posted work is
        // done before the check.
        Screen.until(() -> true);
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back opens a new dialog, so the latest one is read again rather than reusing the
        // dismissed one.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.until(() -> true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverDownShowsRetryAndRetryLoadsTheList() throws Exception {
        // Installed before start(), so the ranking tab's first request already fails with an empty
        // 503.
        StubServer.serve("appstore.example", exchange -> StubServer.send(exchange, 503, "text/plain", new byte[0]));
        start();
        View page = main.getLocalActivityManager().getActivity("one").getWindow().getDecorView();
        // The retry button is not in the tab's view tree until the failure has been shown, so
        // findViewById gives null until then.
        Screen.until(() -> page.findViewById(R.id.retry_btn) != null);

        // Serves the normal answers again; the same server instance is reused, so its data are
        // unchanged.
        Screen.device();
        page.findViewById(R.id.retry_btn).performClick();
        Screen.until(() -> names(list("one")).size() == 10);

        // a search that fails is searched again on retry, its text kept
        main.findViewById(R.id.app_imageView).performClick();
        Screen.until(() -> names(list("three")).size() == 10);
        View all = main.getLocalActivityManager().getActivity("three").getWindow().getDecorView();
        // The failure is installed only after tab three has loaded, so only the search request
        // fails.
        StubServer.serve("appstore.example", exchange -> StubServer.send(exchange, 503, "text/plain", new byte[0]));
        ((EditText) all.findViewById(R.id.search_condition_view)).setText("weather");
        Screen.until(() -> all.findViewById(R.id.retry_btn) != null);
        Screen.device();
        all.findViewById(R.id.retry_btn).performClick();
        Screen.until(() -> names(list("three")).equals(Arrays.asList("Weather Now", "Sky Weather")));
        // The retry must search again with the typed text, not clear the box.
        assertEquals("weather", ((EditText) all.findViewById(R.id.search_condition_view)).getText().toString());
    }
}
