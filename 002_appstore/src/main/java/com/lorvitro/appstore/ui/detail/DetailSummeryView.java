/*
 * A scroll view that, when attached to a window, finds its R.id.detail_summery TextView child
 * before the normal attach work runs; initData is empty, so that lookup is the only setup.
 */
package com.lorvitro.appstore.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvitro.appstore.R;

public class DetailSummeryView extends ScrollView{
	private Context mContext;
	private TextView mSummeryTextView;

	public DetailSummeryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		initData();
		initView();
		super.onAttachedToWindow();
	}

	private void initData() {
		
	}

	private void initView() {
		mSummeryTextView = (TextView) findViewById(R.id.detail_summery);
	}

}
