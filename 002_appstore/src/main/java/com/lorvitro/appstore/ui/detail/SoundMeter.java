package com.lorvitro.appstore.ui.detail;

import android.media.MediaRecorder;
import android.os.Environment;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.util.LogX;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice comment from the microphone as AMR into the SD card's upload folder, and tells
 * how loud it is.
 */
public class SoundMeter {
	private static final String TAG = SoundMeter.class.getSimpleName();
	private MediaRecorder mRecorder;

	/** Starts recording into COMMENT_RECORD_DIR_UPLOAD_PATH_SD + name. */
	public void start(String name) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ FusionCode.COMMENT_RECORD_DIR_UPLOAD_PATH_SD);
		// The folder must exist before the recorder opens its output file.
		dir.mkdirs();
		mRecorder = new MediaRecorder();
		// Source, format, encoder and file are set in the order MediaRecorder requires, all before
		// prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(dir, name).getPath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			LogX.e(TAG, "record: " + e);
			// On failure the recorder is dropped, so stop and getAmplitude see null and do
			// nothing.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** The loudness since the last call, about 0 (silence) to 12 (loudest). */
	public double getAmplitude() {
		// getMaxAmplitude gives 0 to 32767, and 32767 / 2700 is about 12.1.
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude() / 2700.0;
	}
}
