/*
 * Immutable update record that UpdateInfoJson builds from one upgrade entry.
 */
package com.obronia.common.update.model;

public class UpdateInfo {

	public final String version;
	public final String url;
	public final String des;
	/**
	 * Device code read from the record's type key and compared with the requested device.
	 */
	public final int device;
	public UpdateInfo(String version, String url, String des,int device) {
		super();
		this.version = version;
		this.url = url;
		this.des = des;
		this.device = device;
	}
	@Override
	public String toString() {
		return "UpdateInfo [device=" + device + ", version=" + version
				+ ", url=" + url + ", des=" + des + "]";
	}
	
	

}
