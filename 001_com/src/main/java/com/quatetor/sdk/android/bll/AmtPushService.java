/*
 * Runs push polling in the background. Each start or bind reads an optional user id from the
 * intent extras, discards any earlier timer and manager, and schedules AmtPushManager polls with a
 * one-second delay and a period of at least five minutes. A static field holds the running
 * instance so callers can reach it and change its period. Destroy clears that field and releases
 * the timer and connections.
 */
package com.quatetor.sdk.android.bll;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.quatetor.sdk.android.util.AmtUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AmtPushService extends Service {
	
	/**
	 * AmtPushManager reads this each time it broadcasts, so a change through setMsgReceiverAction
	 * applies to the next broadcast.
	 */
	protected static String PUSH_RECEIVER_ACTION = "com.quatetor.sdk.android.receiver.push_action";
	
	public static final String PUSH_SERVICE_ACTION = "com.quatetor.sdk.anroid.pushservice_action";
	private static final long MIN_PERIOD = 300000;
	private static final String TAG = "AmtPushService";
	private static final long DELAY_TIME = 1000;
	private long period = MIN_PERIOD;
	
	private String userId = "";
	private AmtPushManager apm;
	
	private Timer timer = null;
	private TimerTask task = null;
	
	private static AmtPushService currentInstance;
	
	// begin pass to push service
	public static final String PUSH_PARAMS_KEY_USER_ID = "userId";
	// end pass to push service

	@Override
	public IBinder onBind(Intent intent) {
		// Binding starts the same polling as a start command. Returning null means clients get no
		// binder.
		startProcess(intent);
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startProcess(intent);
	}
	
	@Override
	public void onDestroy() {
		currentInstance = null;
		releaseResource();
		super.onDestroy();
		AmtUtil.log(TAG, "push service destroyed", "i");
	}

	private void startProcess(Intent intent) {
		// Reset first so that an intent without the extra polls with a null id instead of reusing
		// the last one.
		userId = null;
		if(intent!=null) {
			Bundle params = intent.getExtras();
			if(params!=null) {
				userId = params.getString(PUSH_PARAMS_KEY_USER_ID);
			}
		}
		// Cancels any earlier timer and closes the old manager's connections, so repeated starts
		// leave only one schedule running.
		releaseResource();
		apm = new AmtPushManager();
		task = new TimerTask() {
			@Override
			public void run() {
				AmtPushManager manager = apm; // read once: the main thread may clear it meanwhile
				if(manager==null) {
					apm = manager = new AmtPushManager();
				}
				manager.getPushMessage(AmtPushService.this, userId);
			}
		};
		timer = new Timer();
		// With the default period, the first poll runs at 1000 ms, then at 301000 ms, 601000 ms
		// and so on.
		timer.schedule(task, DELAY_TIME, period);
		currentInstance = this;
		AmtUtil.log(TAG, "push service started", "i");
	}
	
	private void releaseResource() {
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
		if(task!=null) {
			task.cancel();
			task = null;
		}
		if(apm!=null) {
			apm.shutdownConn();
			apm = null;
		}
	}
	
	/**
	 * notice: the period must not be less than 300000 (five minutes)
	 */
	public long getPeriod() {
		return period;
	}
	
	/**
	 * notice: the period must not be less than 300000 (five minutes)
	 */
	public void setPeriod(long period) {
		// For example, setPeriod(60000) is below 300000, so it is logged as an error and the
		// period stays unchanged.
		if(period < MIN_PERIOD) {
			AmtUtil.log(TAG, "ERROR: the period must larger than " + MIN_PERIOD +"ms", "e");
		} else {
			this.period = period;
			// With no timer running, the value is only stored and takes effect at the next start.
			// Otherwise the timer and task are replaced, because a cancelled Timer cannot schedule
			// again.
			if(timer!=null) {
				timer.cancel();
				timer = new Timer();
				if(task!=null) {
					task.cancel();
				}
				task = new TimerTask() {
					@Override
					public void run() {
						AmtPushManager manager = apm; // read once: the main thread may clear it meanwhile
						if(manager==null) {
							apm = manager = new AmtPushManager();
						}
						manager.getPushMessage(AmtPushService.this, userId);
					}
				};
				timer.schedule(task, DELAY_TIME, this.period);
			}
			AmtUtil.log(TAG, "period set success", "i");
		}
	}
	
	/**
	 * Null before the first start and after destroy.
	 */
	public static AmtPushService getCurrentPushService() {
		return currentInstance;
	}
	
	public static void setMsgReceiverAction(String action) {
		PUSH_RECEIVER_ACTION = action;
	}
	
	public static String getMsgReceiverAction() {
		return PUSH_RECEIVER_ACTION;
	}

}
