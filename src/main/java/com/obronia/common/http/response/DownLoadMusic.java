/*
 * Plain holder for a music download reply: a result string, a music URL and a version string, each
 * read and written through its own accessor, with toString printing all three.
 */
package com.obronia.common.http.response;

public class DownLoadMusic {

	private String result;
	private String musicUrl;
	private String version;

	@Override
	public String toString() {
		return "DownLoadMusic [result=" + result + ", musicUrl=" + musicUrl
				+ ", version=" + version + "]";
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
