package com.quatetor.sdk.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.quatetor.sdk.android.bll.Amt;
import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.callback.AmtAlbumCallback;
import com.quatetor.sdk.android.bll.callback.AmtDataCallback;
import com.quatetor.sdk.android.bll.callback.AmtInformationCallback;
import com.quatetor.sdk.android.bll.callback.AmtUserCallback;
import com.quatetor.sdk.android.bll.callback.AmtDownloadListener;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.util.AmtCallbackObj;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SdkServer;

/** Starts the SDK's stand-in server, grants what the manifest asks for and initialises the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkCase {

    /**
     * Every test initialises with this pair in startSdk, so a test that initialises with another
     * key gets this one back at the next test.
     */
    protected static final String APP_ID = "seemore-ime";
    protected static final String APP_KEY = "5eem0re-k3y";

    /** The threads of the SDK's callback pool. */
    private static final int POOL_SIZE = 3;

    protected Application app;

    @Before
    public void startSdk() {
        // Started before the SDK is initialised, so it is up before the first request.
        SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before Amt.initialize, so the SDK has them from its first call.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Amt.initialize(APP_ID, APP_KEY, app);
    }

    /** A request through the SDK's public calls, answering to the given callback. */
    protected interface Call {
        void send(Answer answer) throws Exception;
    }

    /** Sends a request and waits for its answer. */
    protected static Answer ask(Call call) throws Exception {
        // Created before send, so its latch exists before any callback can arrive.
        Answer answer = new Answer();
        call.send(answer);
        return answer.await();
    }

    /**
     * Waits until the callbacks handed to the SDK's pool so far have run: only then are its three
     * threads all free to meet here.
     */
    protected static void drain() throws Exception {
        // The barrier trips only when all POOL_SIZE pool threads and this thread wait at it
        // together. Each task holds its thread at the barrier, so no thread can take a second task
        // meanwhile. POOL_SIZE must match the pool: with fewer threads this times out, and with
        // more threads some could still be busy.
        CyclicBarrier meet = new CyclicBarrier(POOL_SIZE + 1);
        for (int i = 0; i < POOL_SIZE; i++) {
            AmtCallbackThreadPool.getInstance().callBack(new AmtCallbackObj() {
                @Override
                public void call() {
                    try {
                        // A pool thread that waits 20 s in vain breaks the barrier; call() cannot
                        // throw checked exceptions, so the failure is wrapped.
                        meet.await(20, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        // Throws a TimeoutException after 20 s, which fails the calling test.
        meet.await(20, TimeUnit.SECONDS);
    }

    /** A name no other test uses, since the stand-in keeps its data for the whole run. */
    protected static String unique(String name) {
        // For example, "album" becomes "album123456789", with a different suffix on each call.
        return name + System.nanoTime();
    }

    /** Catches the one answer of a request; the SDK calls back on its own thread pool. */
    public static class Answer implements AmtUserCallback, AmtAlbumCallback, AmtDataCallback, AmtInformationCallback {
        /**
         * Counts down once: the first callback releases await, and later ones only overwrite the
         * fields.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public Object value;
        public AmtException error;
        public ArrayList<AmtObject> objects;
        public ArrayList<HashMap<String, Object>> rows;

        @Override
        public void onSuccess(Object response) {
            value = response;
            done.countDown();
        }

        @Override
        public void onFailure(AmtException exception) {
            error = exception;
            done.countDown();
        }

        @Override
        public void done(AmtException exception, ArrayList<AmtObject> objects) {
            error = exception;
            this.objects = objects;
            done.countDown();
        }

        @Override
        public void onReceiveData(ArrayList<HashMap<String, Object>> infos) {
            rows = infos;
            done.countDown();
        }

        public Answer await() throws InterruptedException {
            // A callback that never comes fails the test after 20 s instead of hanging it.
            assertTrue("no answer came back", done.await(20, TimeUnit.SECONDS));
            return this;
        }

        /** The failure's message, or "ok". */
        public String outcome() {
            // Callbacks that carry no exception leave error null, so they read as "ok".
            return error == null ? "ok" : error.getMessage();
        }
    }

    /** What a listener was told, in order, each as one line of text. */
    public static class Events {
        private final List<String> events = new ArrayList<>();
        /**
         * Index of the next event for next(); events are never removed, so all() still returns the
         * ones already read.
         */
        private int read;

        public synchronized void add(String event) {
            events.add(event);
            // Wakes a next() that is waiting for this event.
            notifyAll();
        }

        /** Waits for the next event. */
        public synchronized String next() throws InterruptedException {
            // The deadline is 20 s from the call. wait(500) gives up the lock, so add can run, and
            // checks the list again every half second.
            for (long end = System.currentTimeMillis() + 20000; read == events.size(); ) {
                assertTrue("nothing came after " + events, System.currentTimeMillis() < end);
                wait(500);
            }
            return events.get(read++);
        }

        /** Waits for an event that starts with prefix, and for the callbacks before it. */
        public String until(String prefix) throws Exception {
            // Events that do not match are consumed and skipped.
            for (String event; ; ) {
                if ((event = next()).startsWith(prefix)) {
                    // Waits for the callbacks queued before this event to finish, so the caller
                    // sees their effects, such as files written.
                    drain();
                    return event;
                }
            }
        }

        public synchronized List<String> all() {
            // A copy, so the caller can read it without holding the lock.
            return new ArrayList<>(events);
        }
    }

    /** Tells what a file download's listener hears: "status N body", "files N", "progress", "file NAME". */
    public static class Download extends Events implements AmtDownloadListener {
        @Override
        public void onGetAllFileSize(int size) {
            add("files " + size);
        }

        @Override
        public void onOneFileDownloadFinish(int fileId, int length, String name) {
            add("file " + name);
        }

        @Override
        public void onGetFileAttributes(HashMap<String, String> attributes) {
        }

        @Override
        public void onProgressChanged(int downSize, int allFileSize, int curSpeed, boolean oneFinished, boolean allFinished) {
            add("progress");
        }

        @Override
        public void onReceiveMessage(int msgType, int curNum, Object body) {
            add("status " + msgType + " " + body);
        }
    }
}
