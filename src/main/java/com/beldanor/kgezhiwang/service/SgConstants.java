/*
 * Holds TCP port 30000, used both for server connections and for subnet scans.
 */
package com.beldanor.kgezhiwang.service;

/**
 * 类配置文件
 */
public interface SgConstants {
	public static final int PORT = 30000;
}
