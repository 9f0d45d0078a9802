/*
 * Connection states: connected, disconnected and connecting.
 */
package com.beldanor.kgezhiwang.model;

public enum EConnType {
	// 连接、断开连接、正在连接
	Connection, Disconnection, Conneting
}
