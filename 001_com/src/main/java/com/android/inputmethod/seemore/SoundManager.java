/*
 * Keeps one shared instance that caches whether the ringer is in normal mode. The cache is read at
 * creation and again only when updateRingerMode is called.
 */
package com.android.inputmethod.seemore;

import android.content.Context;
import android.media.AudioManager;

/** The key click, silent unless the ringer is in normal mode. */
public class SoundManager {
    private static SoundManager sInstance;

    private final AudioManager mAudioManager;
    private boolean mSilentMode;

    private SoundManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        updateRingerMode();
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the shared instance from holding a shorter-lived
            // context.
            sInstance = new SoundManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void updateRingerMode() {
        mSilentMode = mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public void playKeyDown() {
        // Silent and vibrate modes both skip the sound.
        if (!mSilentMode) {
            mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
    }
}
