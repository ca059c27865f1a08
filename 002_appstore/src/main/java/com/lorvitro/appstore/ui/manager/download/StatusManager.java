package com.lorvitro.appstore.ui.manager.download;

import android.view.View;

import com.lorvitro.appstore.R;
import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.ui.adapter.AppItemAdapter;
import com.lorvitro.appstore.ui.detail.DetailMainActivity;

/**
 * Shows a download status (FusionCode.STATUS_*) on a list row or the detail page: the action it
 * offers, and the progress while downloading or paused.
 */
public class StatusManager {
	/** Label of each status, STATUS_CONNECTING (-1) to STATUS_UPDATE (5). */
	private static final int[] LABELS = { R.string.states_connecting, R.string.states_download,
			R.string.states_pause, R.string.states_goon, R.string.states_install,
			R.string.states_open, R.string.states_update };
	/** A row's button for each status, in the same order. */
	private static final int[] ICONS = { R.drawable.connect_btn_selector,
			R.drawable.download_btn_selector, R.drawable.suspend_btn_selector,
			R.drawable.continue_btn_selector, R.drawable.install_btn_selector,
			R.drawable.open_btn_selector, R.drawable.promote_btn_selector };

	/**
	 * Downloading and pause both show progress in place of the action.
	 */
	private static boolean isLoading(int status) {
		return status == FusionCode.STATUS_DOWNLOADING || status == FusionCode.STATUS_PAUSE;
	}

	/** kind is the kind of page, 0 for a list row. */
	public static void setStatus(int kind, AppItemAdapter.ViewListHolder holder, int status) {
		holder.prepareLayout.setVisibility(isLoading(status) ? View.GONE : View.VISIBLE);
		holder.downloadingLayout.setVisibility(isLoading(status) ? View.VISIBLE : View.GONE);
		// status + 1 maps STATUS_CONNECTING (-1) to index 0; STATUS_UPDATE (5) is index 6.
		holder.status_icon.setBackgroundResource(ICONS[status + 1]);
		holder.status_icon.setContentDescription(holder.status_icon.getContext().getString(
				LABELS[status + 1]));
	}

	public static void setProgress(int kind, AppItemAdapter.ViewListHolder holder, int percent) {
		holder.progressBar.setProgress(percent);
		holder.downloadPercent.setText(percent + "%");
	}

	/** The detail page's download button, as DetailMainActivity sets it when it opens. */
	public static void setStatus(DetailMainActivity.ViewDetailHolder holder, int status,
			int percent) {
		// An int is taken as a string resource id, not as text.
		holder.downloadBtn.setText(LABELS[status + 1]);
		if (status == FusionCode.STATUS_CONNECTING) {
			// Connecting has its own background.
			holder.downloadBtn.setBackgroundResource(R.drawable.tip);
		} else if (isLoading(status)) {
			// No background while the progress bar shows.
			holder.downloadBtn.setBackgroundColor(0);
		} else {
			holder.downloadBtn.setBackgroundResource(R.drawable.detail_bottom_btn_selector);
		}
		// Progress shows only while downloading or paused.
		holder.progressBar.setVisibility(isLoading(status) ? View.VISIBLE : View.GONE);
		holder.progressBar.setProgress(percent);
	}
}
