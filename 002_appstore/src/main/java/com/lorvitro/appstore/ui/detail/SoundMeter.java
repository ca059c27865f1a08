package com.lorvitro.appstore.ui.detail;

/**
 * Records a voice comment from the microphone.
 */
public class SoundMeter {

	public void start(String name) {
	}

	public void stop() {
	}

	public double getAmplitude() {
		return 0;
	}
}
