/*
 * Holds a string result and a list of Type entries, both set through setters.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.Type;

import java.util.List;

public class FindMusicType {
	String result;
	List<Type> typeList;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTypeList(List<Type> typeList) {
		this.typeList = typeList;
	}
}
