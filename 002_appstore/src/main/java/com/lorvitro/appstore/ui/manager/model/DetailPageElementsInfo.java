package com.lorvitro.appstore.ui.manager.model;

import android.app.Activity;
import android.os.Handler;

import com.lorvitro.appstore.ui.detail.DetailMainActivity;

/**
 * The detail page that download events update: its app, handler, activity and download views.
 */
public class DetailPageElementsInfo {
	public final String appId;
	public final Handler handler;
	/**
	 * All final: a new detail page registers a new object instead of changing this one.
	 */
	public final Activity activity;
	public final DetailMainActivity.ViewDetailHolder holder;

	public DetailPageElementsInfo(String appId, Handler handler, Activity activity,
			DetailMainActivity.ViewDetailHolder holder) {
		this.appId = appId;
		this.handler = handler;
		this.activity = activity;
		this.holder = holder;
	}
}
