/*
 * Wires one click handler to three views and branches on the view id, either to start a phone call
 * or to open one of two other activities.
 */
package com.lorvitro.appstore.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.ui.detail.AboutActivity;
import com.lorvitro.appstore.ui.detail.FeedBackActivity;

/**
 * 更多页面:没有数据请求,只处理点击:拨打电话,或跳转到回馈、关于页面
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	/** 拨打电话的按键 */
	private LinearLayout mMakeCallLayout;

	/** 回馈、关于的按键 */
	private TextView mFeedbackTextView, mAboutTextView;

	private static final String PHONE_NUM = "4001234567";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);

		// initView must run after setContentView, and initListener after initView, since the
		// listeners go on the views that initView finds.
		initView();
		initListener();

	}

	/**
	 * 加载所有相关组件
	 */
	private void initView() {
		mMakeCallLayout = (LinearLayout) findViewById(R.id.call_layout);
		mFeedbackTextView = (TextView) findViewById(R.id.retroaction);
		mAboutTextView = (TextView) findViewById(R.id.about_btn);
	}

	/**
	 * 添加监听
	 */
	private void initListener() {
		mMakeCallLayout.setOnClickListener(this);
		mFeedbackTextView.setOnClickListener(this);
		mAboutTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    // One Intent serves both activity branches; the call branch builds its own.
	    Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.call_layout:
			makeCall(PHONE_NUM);
			break;
		case R.id.retroaction:
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;	
		case R.id.about_btn:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}

	}

	private void makeCall(String phoneNum) {
		// ACTION_CALL places the call without showing the dialer first, which Android allows only
		// when the app holds the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		startActivity(intent);
	}

}
