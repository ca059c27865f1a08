package com.lorvitro.appstore.ui.manager.impl;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.ui.adapter.AppItemAdapter;
import com.lorvitro.appstore.ui.manager.download.StatusManager;
import com.lorvitro.appstore.ui.manager.model.DetailPageElementsInfo;
import com.lorvitro.appstore.ui.manager.model.EObject;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;

import java.util.Map;

/**
 * Pushes an app's status and download percent to its rows in the registered list pages and to the
 * detail page when it shows that app, on the pages' own threads.
 */
public class EmitterImpl {
	private static final EmitterImpl INSTANCE = new EmitterImpl();

	public static EmitterImpl getInstance() {
		return INSTANCE;
	}

	/** eventId names the event; FusionCode.REFRESH_SEARCH_PAGE_HANDLER_ID is the one in use. */
	public void fireEvent(int eventId, final EObject obj) {
		for (Map.Entry<String, ListPageContainer.ListPageCommons> page : ListPageContainer.commonComponentMap
				.entrySet()) {
			// A page with no registered rows is skipped.
			Map<String, Integer> rows = ListPageContainer.rowComponentMap.get(page.getKey());
			final Integer position = rows == null ? null : rows.get(obj.getAppId());
			if (position != null) {
				final ListView list = page.getValue().listView;
				run(page.getValue().handler, obj, new Runnable() {
					@Override
					public void run() {
						// Registered positions count items only; header views shift them in the
						// list.
						updateRow(list, position + list.getHeaderViewsCount(), obj);
					}
				});
			}
		}
		final DetailPageElementsInfo detail = ComponentRegistryImpl.getInstance().getDetailPage(
				"DETAILPAGE");
		// Only when the detail page shows this app; obj's appId must not be null.
		if (detail != null && obj.getAppId().equals(detail.appId)) {
			run(detail.handler, obj, new Runnable() {
				@Override
				public void run() {
					StatusManager.setStatus(detail.holder, obj.getStatus(), obj.getPercent());
				}
			});
		}
	}

	/** Changes the row only while it is on screen and still shows the event's app. */
	private void updateRow(ListView list, int position, EObject obj) {
		// getChildAt counts from the first visible row: first visible 10 and position 12 give
		// child 2; an off-screen row gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The list may have changed since the row was registered, so the item there must still be
		// this app.
		if (row == null || position >= list.getCount()
				|| !(list.getItemAtPosition(position) instanceof AppInfoItem)
				|| !obj.getAppId().equals(((AppInfoItem) list.getItemAtPosition(position)).getAppId())) {
			return;
		}
		AppItemAdapter.ViewListHolder holder = (AppItemAdapter.ViewListHolder) row.getTag();
		StatusManager.setStatus(0, holder, obj.getStatus());
		StatusManager.setProgress(0, holder, obj.getPercent());
	}

	private void run(Handler handler, EObject obj, Runnable task) {
		if (obj.isNonUiThread()) {
			// Events from worker threads are posted so that views change on the page's own thread;
			// others run at once.
			handler.post(task);
		} else {
			task.run();
		}
	}
}
