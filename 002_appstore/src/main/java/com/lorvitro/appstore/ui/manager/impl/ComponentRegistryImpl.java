package com.lorvitro.appstore.ui.manager.impl;

import com.lorvitro.appstore.ui.manager.model.DetailPageElementsInfo;
import com.lorvitro.appstore.ui.manager.model.ListPageContainer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the live list pages, their rows and the detail page, for EmitterImpl to update.
 */
public class ComponentRegistryImpl {
	private static final ComponentRegistryImpl INSTANCE = new ComponentRegistryImpl();
	/**
	 * EmitterImpl reads only the key "DETAILPAGE", so a newer detail page replaces the older one.
	 */
	private final Map<String, DetailPageElementsInfo> detailPages = new ConcurrentHashMap<>();

	public static ComponentRegistryImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * The same tab key replaces the older page.
	 */
	public void regListPage(String tabKey, ListPageContainer.ListPageCommons page) {
		ListPageContainer.commonComponentMap.put(tabKey, page);
	}

	/** Notes that the row at position of the tab's list shows appId. */
	public void regListPage(String tabKey, String appId, int position) {
		// A tab's map is made with its first row; a later position for the same appId replaces the
		// earlier one.
		Map<String, Integer> rows = ListPageContainer.rowComponentMap.get(tabKey);
		if (rows == null) {
			rows = new ConcurrentHashMap<>();
			ListPageContainer.rowComponentMap.put(tabKey, rows);
		}
		rows.put(appId, position);
	}

	public void regDetailPage(String key, DetailPageElementsInfo page) {
		detailPages.put(key, page);
	}

	DetailPageElementsInfo getDetailPage(String key) {
		return detailPages.get(key);
	}
}
