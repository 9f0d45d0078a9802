/*
 * Holds a total and a list of OnesMessage records; only the list can be read back through a
 * getter.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.OnesMessage;

import java.util.List;

public class FindOnceAllMessage {
	int total;
	List<OnesMessage> message;

	public void setTotal(int total) {
		this.total = total;
	}

	public List<OnesMessage> getMessage() {
		return message;
	}

	public void setMessage(List<OnesMessage> message) {
		this.message = message;
	}
}
