/*
 * Mutable holder for one setting: its content text, setting type, device type and id, with
 * getters, setters and a toString that labels the values "Logs".
 */
package com.obronia.common.http.model;

//设置信息
public class SettingMsg {
    @Override
	public String toString() {
		return "Logs [content=" + content + ", setType=" + setType
				+ ", deviceType=" + deviceType + ", setID=" + setID + "]";
	}
	
	public int getSetType() {
		return setType;
	}
	public void setSetType(int setType) {
		this.setType = setType;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getSetID() {
		return setID;
	}
	public void setSetID(int setID) {
		this.setID = setID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	 /**
	  * Fields are package-private, so classes in this package can change them without the setters.
	  */
	 String content;
    int   setType;//设置类型
    int   deviceType;//设备类型
    int   setID;
}
