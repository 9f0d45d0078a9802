/*
 * Listener for an asynchronous request, told when it starts, on success with data, or on failure
 * with a reason text.
 */
package com.obronia.common;

public interface Callback<T> {
	void onStart();

	void onSuccess(T data);

	void onFailed(String reason);
}
