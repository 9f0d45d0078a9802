package com.obronia.common;

/** Paging state of one request. */
public class RequestTask<T> {
	private final int id;
	private final int offset;
	private final int count;
	private int total;
	private final Callback2<T> callback;

	public RequestTask(int id, int offset, int count, Callback2<T> callback) {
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

	public Callback2<T> getCallback() {
		return callback;
	}
}
