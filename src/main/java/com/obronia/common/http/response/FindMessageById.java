/*
 * Holds a list of Message records, set through its setter.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.Message;

import java.util.List;

public class FindMessageById {
	List<Message> message;

	public void setMessage(List<Message> message) {
		this.message = message;
	}
}
