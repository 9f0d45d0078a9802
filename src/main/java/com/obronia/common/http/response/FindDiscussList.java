package com.obronia.common.http.response;

import com.obronia.common.http.model.Discuss;

import java.util.List;

public class FindDiscussList {
	String result;
	List<Discuss> discusList;
	int count;
	int totle;

	public List<Discuss> getDiscusList() {
		return discusList;
	}

	public void setDiscusList(List<Discuss> discusList) {
		this.discusList = discusList;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotle() {
		return totle;
	}

	public void setTotle(int totle) {
		this.totle = totle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
}
