/*
 * Holds a result string and a list of SettingMsg entries in the field Proxys; setProxys stores the
 * caller's list reference, and toString prints both.
 */
package com.obronia.common.http.response;

import com.obronia.common.http.model.SettingMsg;

import java.util.List;

public class FindProxyMsg {
	String result;
	List<SettingMsg> Proxys;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<SettingMsg> getProxys() {
		return Proxys;
	}

	public void setProxys(List<SettingMsg> proxys) {
		Proxys = proxys;
	}

	@Override
	public String toString() {
		return "FindProxyMsg [result=" + result + ", Proxys=" + Proxys + "]";
	}

}
