/*
 * Holds a server's ip and name through getters and setters, and toString prints both fields.
 */
package com.beldanor.kgezhiwang.model;

/** 局域网中找到的KTV点歌盒 */
public class ServerInfo {
	private String ip;
	private String name;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "ServerInfo [name=" + name + ", ip=" + ip + "]";
	}
}
