/*
 * Gives the op_type codes for each command, along with the JSON field names used on the wire. The
 * TcpManager methods put a code into op_type with a task_flag when sending. The server's replies
 * carry the same op_type, and TcpManager.event switches on it and often on result to choose what
 * to post.
 */
package com.beldanor.kgezhiwang.service;

/**
 * Tcp常量
 */
public interface TcpConstants {
	public static final int TCP_CONN = 100;
	public static final int TCP_REPLAY = 101;
	public static final int TCP_SWITCH = 102;
	public static final int TCP_PAUSE = 103;
	public static final int TCP_RAW = 104;
	public static final int TCP_RECORD = 105;
	public static final int TCP_ORDER = 106;
	public static final int TCP_PK = 108;
	public static final int TCP_DELETE = 109;
	public static final int TCP_UP = 110;
	public static final int TCP_PLAY_LIST = 111;
	public static final int TCP_SHARE = 112;
	public static final int TCP_CUT = 113;
	public static final int TCP_INIT_PLAY_STATE = 114;
	public static final int TCP_UPDATE_MUSIC = 115;
	/** 发送命令的id **/
	public static final String TASK_FLAG = "task_flag";
	public static final String OP_TYPE = "op_type";
	public static final String RESULT = "result";
	public static final String LIST = "list";
	public static final String PACKAGE_COUNT = "package_count";
	public static final String TIME_STAMP = "time_stamp";
	/** 是否处于播放状态 true 播放 false为暂停 **/
	public static final String ISPLAYING = "isPlaying";
	/** 是否处于raw状态 true 原唱 false 伴唱 **/
	public static final String ISRAW = "isRaw";
	/** 是否处于录音状态 true 录音 false 不录音 **/
	public static final String ISRECORDING = "isRecording";
}
