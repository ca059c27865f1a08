package com.quatetor.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.quatetor.sdk.android.bll.Amt;
import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.AmtQuery;
import com.quatetor.sdk.android.bll.AmtUser;
import com.quatetor.sdk.android.bll.callback.AmtDataCallback;
import com.quatetor.sdk.android.bll.callback.AmtUserCallback;
import com.quatetor.sdk.android.bll.module.AmtObject;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SdkServer;

/**
 * The client SDK in use, against its stand-in server (stubs.SdkServer), on Robolectric. README runs it:
 * mvn -q -pl 001_com -am test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 * and -Demail=... -Dpassword=... give the user to register.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // what the device's user grants the app
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Amt.initialize("seemore-ime", "5eem0re-k3y", app);
        String email = System.getProperty("email", "reader@example.com");
        String password = System.getProperty("password", "secret1");

        AmtUser user = new AmtUser();
        Printer printer = new Printer("register " + email);
        user.register(app, email, password, password, false, null, printer);
        printer.await();
        printer = new Printer("login " + email);
        user.login(app, email, password, false, null, printer);
        printer.await();

        ArrayList<AmtObject> notes = new ArrayList<>();
        for (String text : new String[] {"buy green tea", "call the bakery"}) {
            AmtObject note = new AmtObject();
            note.put("owner", email);
            note.put("text", text);
            notes.add(note);
        }
        printer = new Printer("save two notes");
        new AmtQuery().saveData(app, "Note", notes, printer);
        printer.await();
        printer = new Printer("query the notes of " + email);
        new AmtQuery().fetchDatasByCondtions(app, "Note",
                new AmtQuery().whereEqualTo("owner", email).addQueryColum("objectID").addQueryColum("text"), printer);
        printer.await();
    }

    /** Prints what a call's callback gets; the SDK calls back on its own threads. */
    static class Printer implements AmtUserCallback, AmtDataCallback {
        private final String call;
        private final CountDownLatch done = new CountDownLatch(1);

        Printer(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(Object response) {
            print("onSuccess: " + response);
        }

        @Override
        public void onFailure(AmtException exception) {
            print("onFailure: " + exception.getMessage());
        }

        @Override
        public void done(AmtException exception, ArrayList<AmtObject> objects) {
            StringBuilder text = new StringBuilder("done: " + (exception == null ? "no error" : exception.getMessage()));
            for (AmtObject object : objects == null ? new ArrayList<AmtObject>() : objects) {
                text.append("\n    ").append(object.getObjectHashMap());
            }
            print(text.toString());
        }

        void print(String text) {
            System.out.println(call + " -> " + text);
            done.countDown();
        }

        void await() throws InterruptedException {
            if (!done.await(20, TimeUnit.SECONDS)) {
                System.out.println(call + " -> no answer");
            }
        }
    }
}
