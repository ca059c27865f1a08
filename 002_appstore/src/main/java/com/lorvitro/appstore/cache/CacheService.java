package com.lorvitro.appstore.cache;

/**
 * abstract class for cache, must be redefined for subclass
 */
public abstract class CacheService {
	/**
	 * Implementations define how key and value are stored; a value of the wrong type may be
	 * rejected at runtime.
	 */
	public abstract void put(String key, Object value);
	public abstract Object get(String key);

	public abstract void remove(String key);
}
