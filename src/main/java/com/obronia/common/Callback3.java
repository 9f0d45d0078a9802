package com.obronia.common;

public interface Callback3<T> {
	void onFailed(String reason);
}
