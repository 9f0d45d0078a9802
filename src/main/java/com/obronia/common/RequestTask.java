/*
 * Keeps one paged request's id, offset, count and callback, so a reply can echo them back. total
 * is the only field that can change: it is zero until setTotal stores the count parsed from the
 * reply.
 */
package com.obronia.common;

/** Paging state of one request. */
public class RequestTask<T> {
	private final int id;
	private final int offset;
	private final int count;
	private int total;
	private final PageCallback<T> callback;

	public RequestTask(int id, int offset, int count, PageCallback<T> callback) {
		this.id = id;
		this.offset = offset;
		this.count = count;
		this.callback = callback;
	}

	public int getId() {
		return id;
	}

	public int getOffset() {
		return offset;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public PageCallback<T> getCallback() {
		return callback;
	}
}
