package com.lorvitro.appstore.cache;

import com.lorvitro.appstore.cache.impl.AppIconCache;

/**
 * to get cache instance for use
 */
public class CacheFactory {

	/* all kinds of caches instance for use */
	private static AppIconCache iconCacheInstance;

	static {
		// Built once when the class loads, so every caller shares the same icon cache and its
		// entries.
		iconCacheInstance = new AppIconCache();
	}

	/* to get the icon cache of apk/app */
	public static CacheService getIconCacheInstance() {
		// Always the same AppIconCache instance; callers see only the CacheService contract.
		return iconCacheInstance;
	}
	
}
