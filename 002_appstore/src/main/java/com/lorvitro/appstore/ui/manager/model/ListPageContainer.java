package com.lorvitro.appstore.ui.manager.model;

import android.os.Handler;
import android.widget.ListView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live list pages that download events update, by tab key: each page's list and handler, and
 * the position of each app in it.
 */
public class ListPageContainer {

	/**
	 * Static and concurrent, since download threads read these while pages register.
	 */
	public static Map<String, ListPageCommons> commonComponentMap = new ConcurrentHashMap<>();
	/** Tab key to (appId to list position). */
	public static Map<String, Map<String, Integer>> rowComponentMap = new ConcurrentHashMap<>();

	public static class ListPageCommons {
		public ListView listView;
		/** The page's handler, on whose thread its rows are changed. */
		public Handler handler;

		public ListPageCommons(ListView listView, Handler handler) {
			this.listView = listView;
			this.handler = handler;
		}
	}
}
