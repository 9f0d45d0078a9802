/*
 * Search states: searching, finished and exited.
 */
package com.beldanor.kgezhiwang.model;

public enum ESearchServer {
	// 正在搜索，搜索完毕，注销
	Searching, SearchComplete, Exit;
}
