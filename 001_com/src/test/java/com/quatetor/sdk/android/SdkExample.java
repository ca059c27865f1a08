/*
 * Walks through the SDK's public calls once, against the stub server SdkServer under Robolectric,
 * and prints each answer instead of asserting it. The single test starts the server, grants
 * permissions and initialises the SDK. It then registers and logs in a user, saves and queries
 * notes, creates an album, and uploads a picture into it and downloads it again. After that it
 * subscribes to a push channel, drives the push service, counts an app start and checks the
 * version. Each step hands the SDK a fresh Printer labelled with the call and blocks on its await
 * before the next step, so the steps stay in order although the SDK answers on its own threads.
 * Later steps read earlier answers through Printer.value, and Inbox collects the pushed messages
 * that arrive by broadcast.
 */
package com.quatetor.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quatetor.sdk.android.bll.Amt;
import com.quatetor.sdk.android.bll.AmtAlbum;
import com.quatetor.sdk.android.bll.AmtAnalyzer;
import com.quatetor.sdk.android.bll.AmtAppVersion;
import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.AmtFile;
import com.quatetor.sdk.android.bll.AmtPush;
import com.quatetor.sdk.android.bll.AmtPushService;
import com.quatetor.sdk.android.bll.AmtQuery;
import com.quatetor.sdk.android.bll.AmtUser;
import com.quatetor.sdk.android.bll.callback.AmtAlbumCallback;
import com.quatetor.sdk.android.bll.callback.AmtAnalyzeListener;
import com.quatetor.sdk.android.bll.callback.AmtAppVersionListener;
import com.quatetor.sdk.android.bll.callback.AmtDataCallback;
import com.quatetor.sdk.android.bll.callback.AmtDownloadListener;
import com.quatetor.sdk.android.bll.callback.AmtPushListener;
import com.quatetor.sdk.android.bll.callback.AmtUserCallback;
import com.quatetor.sdk.android.bll.module.AmtAlbumItem;
import com.quatetor.sdk.android.bll.module.AmtDownloadItem;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.bll.module.AmtPictureItem;
import com.quatetor.sdk.android.bll.module.AmtPushChannel;
import com.quatetor.sdk.android.bll.module.AmtPushMessage;
import com.quatetor.sdk.android.bll.receiver.AmtPushReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.SdkServer;

/**
 * The client SDK in use, against its stand-in server (stubs.SdkServer), on Robolectric. README runs it:
 * mvn -q -pl 001_com -am test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 * and -Demail=... -Dpassword=... give the user to register, -Dpicture=... a file to upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // The server is started before Amt.initialize, the same order SdkCase.startSdk keeps.
        SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // what the device's user grants the app
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same app id and key as SdkCase's APP_ID and APP_KEY; the download item below repeats
        // the app id.
        Amt.initialize("seemore-ime", "5eem0re-k3y", app);
        String email = System.getProperty("email", "reader@example.com");
        String password = System.getProperty("password", "secret1");

        AmtUser user = new AmtUser();
        Printer printer = new Printer("register " + email);
        user.register(app, email, password, password, false, null, printer);
        // await gives up after 20 seconds and only prints "no answer", so the login below is tried
        // even if registering never answered.
        printer.await();
        printer = new Printer("login " + email);
        user.login(app, email, password, false, null, printer);
        printer.await();

        // Two notes, each carrying the owner field that the query below filters on.
        ArrayList<AmtObject> notes = new ArrayList<>();
        for (String text : new String[] {"buy green tea", "call the bakery"}) {
            AmtObject note = new AmtObject();
            note.put("owner", email);
            note.put("text", text);
            notes.add(note);
        }
        printer = new Printer("save two notes");
        // The list is saved into the "Note" table; Printer.done prints the error, or "no error",
        // and each returned object's map.
        new AmtQuery().saveData(app, "Note", notes, printer);
        printer.await();
        printer = new Printer("query the notes of " + email);
        // The condition is built on a second AmtQuery: owner equal to the email, returning only
        // objectID and text.
        new AmtQuery().fetchDatasByCondtions(app, "Note",
                new AmtQuery().whereEqualTo("owner", email).addQueryColum("objectID").addQueryColum("text"), printer);
        printer.await();

        // an album, a picture uploaded into it (-Dpicture=... gives your own file) and downloaded again
        AmtAlbum album = new AmtAlbum();
        printer = new Printer("create album Holiday");
        album.createAlbum(app, email, "Holiday", printer);
        printer.await();
        printer = new Printer("albums of " + email);
        album.getAlbumsInfo(app, email, printer);
        printer.await();
        // printer.value holds the list that onSuccess got from getAlbumsInfo, and the first
        // album's id is used from here on; this needs that call to have answered with at least one
        // album, or get(0) and the casts fail the test.
        int albumId = ((AmtAlbumItem) ((List<?>) printer.value).get(0)).getAlbumid();
        // Without -Dpicture the file is sunset.jpg in the app's cache dir; it is written only when
        // missing, so a file given by the user is never overwritten.
        File picture = new File(System.getProperty("picture", new File(app.getCacheDir(), "sunset.jpg").getPath()));
        if (!picture.exists()) {
            Files.write(picture.toPath(), "a picture of the sunset".getBytes(StandardCharsets.UTF_8));
        }
        printer = new Printer("upload " + picture);
        // uploadFiles takes a list of paths and the id of the album that receives them.
        new AmtFile().uploadFiles(app, email, List.of(picture.getPath()), albumId, printer);
        printer.await();
        printer = new Printer("pictures of album " + albumId);
        album.getPicsByAlbumID(app, email, albumId, printer);
        printer.await();
        // The second argument is the app's files directory with a trailing slash appended.
        AmtDownloadItem item = new AmtDownloadItem(null, app.getFilesDir() + "/");
        item.setAppId("seemore-ime");
        item.setUserName(email);
        // The attribute map is keyed by the uploaded picture's id as a string, with "200*200" as
        // its value; it is copied into a HashMap because Map.of gives an immutable map.
        item.setFileAttrList(new HashMap<>(Map.of(String.valueOf(((AmtPictureItem) ((List<?>) printer.value).get(0))
                .getPicid()), "200*200")));
        printer = new Printer("download it into " + app.getFilesDir());
        // Printer ends this wait only on a finish or failure status in onReceiveMessage, so
        // progress callbacks don't release it early.
        new AmtFile().downloadFile(item, printer, app);
        printer.await();

        // push: subscribe to a channel; the push service polls and the app's receiver gets its messages
        printer = new Printer("subscribe to hotwords");
        new AmtPush().subscribeChannels(app, new ArrayList<>(List.of("hotwords")), email, printer);
        printer.await();
        Inbox inbox = new Inbox();
        // Registered not exported, the receiver only gets the PUSH_RECEIVER_ACTION broadcasts sent
        // from within the app.
        app.registerReceiver(inbox, new IntentFilter(AmtPushReceiver.PUSH_RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // Under Robolectric this only records the intent; the controller below takes it with
        // getNextStartedService and creates and starts the service.
        app.startService(new Intent(app, AmtPushService.class).putExtra(AmtPushService.PUSH_PARAMS_KEY_USER_ID, email));
        // the system's part: create and start the service that the app asked for
        ServiceController<AmtPushService> service = Robolectric.buildService(AmtPushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls for at most 100 rounds of 100 ms, about 10 seconds, and stops as soon as Inbox has
        // counted a message; idling the main looper each round runs queued main-thread work such
        // as broadcast delivery. With no message the loop just ends, and the service is destroyed
        // either way.
        for (int i = 0; i < 100 && inbox.count == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();

        printer = new Printer("count an app start");
        // Printer implements AmtAnalyzeListener, whose onSuccess(String) or onFail(String) ends
        // this wait.
        new AmtAnalyzer().appStartAnalyze(app, printer);
        printer.await();
        printer = new Printer("is 1.0 the newest version?");
        new AmtAppVersion().checkAPPVersionIsNew(app, "1.0", printer);
        printer.await();
    }

    /** The app's receiver of pushed messages. */
    static class Inbox extends AmtPushReceiver {
        /**
         * volatile so the polling loop in run sees the count written in onGetMessages.
         */
        volatile int count;

        @Override
        public void onGetMessages(Context context, Intent intent, ArrayList<AmtPushMessage> messages) {
            for (AmtPushMessage message : messages) {
                System.out.println("push receiver -> " + message.getChannelName() + ": " + message.getMsgTitle() + ": "
                        + message.getMsgContent());
            }
            // Counts messages, not broadcasts, so one broadcast with two messages adds 2.
            count += messages.size();
        }
    }

    /** Prints what a call's callbacks get; the SDK calls back on its own threads. */
    static class Printer implements AmtUserCallback, AmtDataCallback, AmtAlbumCallback, AmtDownloadListener, AmtPushListener,
            AmtAnalyzeListener, AmtAppVersionListener {
        /**
         * The label that prefixes every printed line, so the output shows which call each answer
         * belongs to.
         */
        private final String call;
        /**
         * Starts at 1: the first printing callback releases await, and any later one only prints.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Read by the test after await; it stays null if no onSuccess(Object) came.
         */
        Object value;

        Printer(String call) {
            this.call = call;
        }

        /**
         * Stores the answer for later steps, then prints it on one line, or, for a list, prints
         * each album or picture on its own line and skips other items. For example, a list holding
         * album 3 named Holiday prints "onSuccess: " followed by a line "    album 3 Holiday".
         */
        @Override
        public void onSuccess(Object response) {
            value = response;
            // A list answer starts with empty text; any other answer, null included, is printed
            // through String.valueOf.
            StringBuilder text = new StringBuilder(response instanceof List ? "" : String.valueOf(response));
            // A non-list answer iterates over an empty List.of(), so nothing is appended.
            for (Object item : response instanceof List ? (List<?>) response : List.of()) {
                if (item instanceof AmtAlbumItem) {
                    text.append("\n    album ").append(((AmtAlbumItem) item).getAlbumid()).append(' ')
                            .append(((AmtAlbumItem) item).getAlbumname());
                } else if (item instanceof AmtPictureItem) {
                    text.append("\n    picture ").append(((AmtPictureItem) item).getPicid()).append(' ')
                            .append(((AmtPictureItem) item).getPicname());
                }
            }
            print("onSuccess: " + text);
        }

        /**
         * The String overloads come from the analyzer and version listeners and leave value unset.
         */
        @Override
        public void onSuccess(String params) {
            print("onSuccess: " + params);
        }

        @Override
        public void onFail(String params) {
            print("onFail: " + params);
        }

        @Override
        public void onFailure(AmtException exception) {
            print("onFailure: " + exception.getMessage());
        }

        @Override
        public void done(AmtException exception, ArrayList<AmtObject> objects) {
            StringBuilder text = new StringBuilder("done: " + (exception == null ? "no error" : exception.getMessage()));
            // A null list of objects is treated as empty, so only the error line is printed.
            for (AmtObject object : objects == null ? new ArrayList<AmtObject>() : objects) {
                text.append("\n    ").append(object.getObjectHashMap());
            }
            print(text.toString());
        }

        @Override
        public void onOneFileDownloadFinish(int fileId, int length, String name) {
            // Prints without counting down: the download's wait ends on its finish or failure
            // status instead.
            System.out.println(call + " -> onOneFileDownloadFinish: " + name + ", " + length + " bytes");
        }

        @Override
        public void onReceiveMessage(int msgType, int curNum, Object body) {
            // The status constants come through the implemented interfaces; any other status is
            // ignored.
            if (msgType == DOWNLOAD_STATUS_FINISH || msgType == DOWNLOAD_STATUS_FAILURE) {
                print("onReceiveMessage: " + msgType + " " + body);
            }
        }

        /**
         * Ends the subscribe step's wait.
         */
        @Override
        public void onSubscribeSuccess(String params) {
            print("onSubscribeSuccess: " + params);
        }

        @Override
        public void onCheckAPPVersionIsNew(boolean result, String versionInfo, String url) {
            print("onCheckAPPVersionIsNew: " + result + ", " + versionInfo + ", " + url);
        }

        // callbacks of calls that this example does not make, or that it does not print
        @Override
        public void onGetAllFileSize(int size) {
        }

        @Override
        public void onGetFileAttributes(HashMap<String, String> attributes) {
        }

        @Override
        public void onProgressChanged(int downSize, int allFileSize, int curSpeed, boolean oneFinished, boolean allFinished) {
        }

        @Override
        public void onUnsubscribeSuccess(String params) {
        }

        @Override
        public void onGetAllChannels(String params, ArrayList<AmtPushChannel> channels) {
        }

        @Override
        public void onGetSubscribedChannels(String params, ArrayList<AmtPushChannel> channels) {
        }

        @Override
        public void onGetPushMsg(String params, ArrayList<AmtPushMessage> pushMessages) {
        }

        @Override
        public void onSubmitFeedBackSuccess(String object) {
        }

        @Override
        public void onDownloadFail(String errCode) {
        }

        @Override
        public void onGetFileNameAndSize(String fileName, int size) {
        }

        @Override
        public void onProgressChanged(int bytesRead, boolean done) {
        }

        @Override
        public void onFileDownloadFinish(int code, String fileName, String path) {
        }

        @Override
        public void onDownloadStatusChange(int status) {
        }

        /**
         * Every printing callback ends here, which is what lets await return.
         */
        void print(String text) {
            System.out.println(call + " -> " + text);
            done.countDown();
        }

        void await() throws InterruptedException {
            // A timeout prints "no answer" and doesn't fail the test.
            if (!done.await(20, TimeUnit.SECONDS)) {
                System.out.println(call + " -> no answer");
            }
        }
    }
}
