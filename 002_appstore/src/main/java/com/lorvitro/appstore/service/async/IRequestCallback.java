/*
 * Passes a request's typed result and any exception back in one call.
 */
package com.lorvitro.appstore.service.async;

public interface IRequestCallback<T> {
	
	void onReceiveData(T result, Exception exception);

}
