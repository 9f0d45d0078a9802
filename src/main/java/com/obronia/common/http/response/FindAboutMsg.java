/*
 * Holds a result string and a list of SettingMsg entries under the name about; the setter keeps
 * the caller's list reference itself, and toString prints both.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.SettingMsg;

import java.util.List;

public class FindAboutMsg {
	String result;
	List<SettingMsg> about;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<SettingMsg> getAbout() {
		return about;
	}

	public void setAbout(List<SettingMsg> about) {
		this.about = about;
	}

	@Override
	public String toString() {
		return "FindAboutMsg [result=" + result + ", About=" + about + "]";
	}

}
