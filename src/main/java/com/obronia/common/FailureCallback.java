/*
 * Single-method callback that receives a reason text when an operation fails.
 */
package com.obronia.common;

public interface FailureCallback<T> {
	void onFailed(String reason);
}
