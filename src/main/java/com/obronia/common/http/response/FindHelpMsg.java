/*
 * Holds a result string and a list of SettingMsg entries under the name helps; setHelps keeps the
 * caller's list reference, and toString prints both.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.SettingMsg;

import java.util.List;

public class FindHelpMsg {
	String result;
	List<SettingMsg> helps;
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<SettingMsg> getHelps() {
		return helps;
	}
	public void setHelps(List<SettingMsg> helps) {
		this.helps = helps;
	}
	@Override
	public String toString() {
		return "FindHelpMsg [result=" + result + ", helps=" + helps + "]";
	}

}
