package com.lorvitro.appstore.ui.manager.download;

import android.view.View;

import com.lorvitro.appstore.logic.model.AppInfoItem;

/**
 * The download button of a list row or of the detail page.
 */
public class DownloadBtnListener implements View.OnClickListener {
	private final AppInfoItem item;

	public DownloadBtnListener(AppInfoItem item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
	}
}
