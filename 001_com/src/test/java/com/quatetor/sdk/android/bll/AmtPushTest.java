/*
 * Tests the push channel calls of AmtPush and the polling AmtPushService. Listener turns each
 * callback into one line, and next() hands them back in order, so each call is followed by one
 * next() that reads its answer. The server's channels (hotwords, updates, skins) and their
 * messages are fixed data that the assertions name. The last test registers an AmtPushReceiver
 * subclass, runs the service by hand under Robolectric, and idles the main looper until the
 * broadcast delivers messages.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.callback.AmtPushListener;
import com.quatetor.sdk.android.bll.module.AmtPushChannel;
import com.quatetor.sdk.android.bll.module.AmtPushMessage;
import com.quatetor.sdk.android.bll.receiver.AmtPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class AmtPushTest extends SdkCase {

    private final String email = unique("push") + "@example.com";
    private final AmtPush push = new AmtPush();

    /** Tells each answer as "name [ids or titles]". */
    static class Listener extends Events implements AmtPushListener {
        @Override
        public void onSubscribeSuccess(String params) {
            add("subscribed " + params);
        }

        @Override
        public void onUnsubscribeSuccess(String params) {
            add("unsubscribed " + params);
        }

        @Override
        public void onGetAllChannels(String params, ArrayList<AmtPushChannel> channels) {
            add("all " + ids(channels));
        }

        @Override
        public void onGetSubscribedChannels(String params, ArrayList<AmtPushChannel> channels) {
            add("mine " + ids(channels));
        }

        @Override
        public void onGetPushMsg(String params, ArrayList<AmtPushMessage> messages) {
            add("messages " + titles(messages));
        }

        @Override
        public void onFail(String params) {
            add("fail " + params);
        }
    }

    /**
     * Keeps the server's order, so the assertions compare channel ids in sequence.
     */
    static List<String> ids(List<AmtPushChannel> channels) {
        List<String> ids = new ArrayList<>();
        channels.forEach(channel -> ids.add(channel.getChannelId()));
        return ids;
    }

    static List<String> titles(List<AmtPushMessage> messages) {
        List<String> titles = new ArrayList<>();
        // Each entry reads "channel name: message title", the form the expected strings use.
        messages.forEach(message -> titles.add(message.getChannelName() + ": " + message.getMsgTitle()));
        return titles;
    }

    /**
     * Returns a mutable ArrayList because the push calls take ArrayList parameters.
     */
    private ArrayList<String> list(String... ids) {
        return new ArrayList<>(List.of(ids));
    }

    @Test
    public void channelsAreSubscribedAndTheirNewMessagesFetched() throws Exception {
        Listener listener = new Listener();
        push.getAllChannels(app, listener);
        assertEquals("all [hotwords, updates, skins]", listener.next());
        push.subscribeChannels(app, list("hotwords", "updates"), email, listener);
        assertEquals("subscribed success", listener.next());
        push.unsubscribeChannels(app, list("updates"), email, listener);
        assertEquals("unsubscribed success", listener.next());
        push.getSubscribedChannels(app, email, listener);
        assertEquals("mine [hotwords]", listener.next());
        // With a null channel list, messages come from the subscribed channels, so only the two
        // hotwords messages arrive. The call repeated right after returns nothing, because
        // messages already fetched are not sent again.
        push.getPushMsg(app, email, null, listener);
        assertEquals("messages [Hot words: Words of the week, Hot words: Festival words]", listener.next());
        push.getPushMsg(app, email, null, listener);
        assertEquals("messages []", listener.next());
        // Naming "skins" fetches from that channel even though the account never subscribed to it.
        push.getPushMsg(app, email, list("skins"), listener);
        assertEquals("messages [Skins: Ink skin]", listener.next());
    }

    @Test
    public void missingArgumentsAndServerFailuresReachTheListener() throws Exception {
        // A null listener throws at once. An unknown channel and a missing user id reach the
        // listener as onFail lines.
        assertThrows(AmtException.class, () -> push.getAllChannels(app, null));
        Listener listener = new Listener();
        push.subscribeChannels(app, list("news"), email, listener);
        assertEquals("fail no channel news", listener.next());
        push.getSubscribedChannels(app, null, listener);
        assertEquals("fail userid is empty", listener.next());
    }

    /** An app's receiver of pushed messages. */
    static class Inbox extends AmtPushReceiver {
        final List<String> messages = new ArrayList<>();

        @Override
        public void onGetMessages(Context context, Intent intent, ArrayList<AmtPushMessage> got) {
            messages.addAll(titles(got));
        }
    }

    @Test
    public void pushServicePollsAndTheReceiverGetsTheMessages() throws Exception {
        Listener listener = new Listener();
        push.subscribeChannels(app, list("updates"), email, listener);
        // Takes the subscribe answer off the listener so the subscription is in place before the
        // service starts polling.
        listener.next();
        Inbox inbox = new Inbox();
        app.registerReceiver(inbox, new IntentFilter(AmtPushReceiver.PUSH_RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // Under Robolectric startService only records the intent. The service is then built from
        // that intent and created, and its start command is run through the ServiceController.
        app.startService(new Intent(app, AmtPushService.class).putExtra(AmtPushService.PUSH_PARAMS_KEY_USER_ID, email));
        ServiceController<AmtPushService> service =
                Robolectric.buildService(AmtPushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits up to 20 seconds. Each round sleeps 100 ms, then idles the main looper so that
        // posted work and the broadcast to the inbox run.
        for (long end = System.currentTimeMillis() + 20000; inbox.messages.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The service is destroyed before the assertion, so it stops polling even when the check
        // fails.
        service.destroy();
        assertEquals(List.of("Updates: Version 1.1"), inbox.messages);
    }
}
