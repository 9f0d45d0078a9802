package com.obronia.common;

/** Paged result: id is the requested type/singer/rank id, offset and count echo the request. */
public interface PageCallback<T> {
	void onStart();

	/**
	 * total comes from the reply's "total" field, or 0 when it is absent. data may be null.
	 */
	void onSuccess(int id, int total, int offset, int count, T data);

	void onFailed(String reason);
}
