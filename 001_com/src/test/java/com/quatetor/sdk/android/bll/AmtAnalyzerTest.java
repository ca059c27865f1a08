/*
 * Checks AmtAnalyzer's install, start and uninstall counting through a Listener that records each
 * answer as one event line. Each answer is JSON naming the event and its count. Counts are
 * compared with the first answer of this test rather than fixed numbers, because the server's
 * counts persist across tests.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.callback.AmtAnalyzeListener;

import org.json.JSONObject;
import org.junit.Test;

public class AmtAnalyzerTest extends SdkCase {

    private final AmtAnalyzer analyzer = new AmtAnalyzer();

    static class Listener extends Events implements AmtAnalyzeListener {
        @Override
        public void onSuccess(String params) {
            add(params);
        }

        @Override
        public void onFail(String params) {
            add("fail " + params);
        }
    }

    /** The stand-in's count of this event, from the answer the listener got. */
    private static int count(Listener listener, String event) throws Exception {
        // next waits up to 20 seconds for the answer; the event name is checked before the count
        // is returned.
        JSONObject answer = new JSONObject(listener.next());
        assertEquals(event, answer.getString("event"));
        return answer.getInt("count");
    }

    @Test
    public void installStartAndUninstallEventsAreCounted() throws Exception {
        Listener listener = new Listener();
        analyzer.appInstallAnalyze(app, listener);
        int installs = count(listener, "as_appInstall");
        analyzer.appStartAnalyze(app, listener);
        int starts = count(listener, "as_activeClients");
        analyzer.appStartAnalyze(app, listener);
        assertEquals(starts + 1, count(listener, "as_activeClients"));
        analyzer.appUninstallAnalyze(app, listener);
        // Only the event name is checked here; the uninstall count isn't compared.
        count(listener, "as_appUninstall");
        analyzer.appInstallAnalyze(app, listener);
        assertEquals(installs + 1, count(listener, "as_appInstall"));
    }

    @Test
    public void missingListenerAndWrongAppKeyAreRefused() throws Exception {
        // A null listener is refused with an exception thrown by the call itself.
        assertThrows(AmtException.class, () -> analyzer.appStartAnalyze(app, null));
        // Re-initialising with a wrong key makes the next request fail on the server with a
        // message naming the app id; startSdk initialises again before every test.
        Amt.initialize(APP_ID, "not-the-key", app);
        Listener listener = new Listener();
        analyzer.appStartAnalyze(app, listener);
        assertEquals("fail unknown app id or wrong app key: seemore-ime", listener.next());
    }
}
