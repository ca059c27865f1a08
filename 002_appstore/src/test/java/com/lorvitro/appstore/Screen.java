package com.lorvitro.appstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AppStoreServer;

/** Runs the main looper as the device would while the app's worker threads answer, and reads the screen. */
final class Screen {

    private Screen() {
    }

    /**
     * The host's part before an app starts: the stand-in server and a mounted SD card. Robolectric's
     * host has no SDK sandbox, whose check in LocalActivityManager's launches it cannot answer: its
     * flag goes off.
     */
    static AppStoreServer device() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Must run before any activity is launched. The fake wraps the real flags, so every other
        // flag keeps its value.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        return AppStoreServer.start();
    }

    /** The next activity that the app started, as the host recorded it. */
    static Intent started() {
        // Each call takes the next recorded start off the list, so calls see the starts in order,
        // and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, its clock in step with the real one, until done holds (15 s at most). */
    static void until(BooleanSupplier done) {
        // The deadline is wall-clock time, because idleFor moves only the looper's own clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks that fall due within 20 ms of looper time. The sleep below lets the
            // worker threads, which run in real time, keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // With null the texts of every window are listed, dialogs included.
                fail("timed out; the screen shows " + texts(null));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under view, in order (of every window's root if null). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null) {
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String root : windows.getViewRootNames()) {
                texts.addAll(texts(windows.getRootView(root)));
            }
            return texts;
        }
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
