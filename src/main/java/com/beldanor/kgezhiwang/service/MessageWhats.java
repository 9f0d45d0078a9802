package com.beldanor.kgezhiwang.service;

/**
 * @title MessageWhats.java 
 * @package com.beldanor.kgezhiwang.service 
 * @description 消息中心的消息标志
 */
public interface MessageWhats {
	/** TCP已连接 **/
	public static final int WHAT_CONN_STATUS_CONNECTION = 10000;
	/** TCP未连接 **/
	public static final int WHAT_CONN_STATUS_DISCONNECTION = 10001;
	/** 开始搜索可用服务器 **/
	public static final int WHAT_SEARCH_SERVER_START = 10002;
	/** 可用服务器搜索完毕 **/
	public static final int WHAT_SEARCH_SERVER_END = 10003;
	/** 找到服务器 **/
	public static final int WHAT_SEARCH_SERVER_FIND = 10004;
	/** tcp正在连接 **/
	public static final int WHAT_CONN_STATUS_CONNECTING = 10005;
	/** 开始一个TCP操作 **/
	public static final int WHAT_TCP_OP_START = 10006;
	/** 退出连接 **/
	public static final int WHAT_EXIT_CONN = 10007;
	/** 显示提示需要链接服务器 **/
	public static final int WHAT_SHOW_NO_CONN_TIP = 10008;
	/** 收到点歌播放列表 **/
	public static final int WHAT_GET_PLAY_LIST = 10009;
	/** 连接状态改变 **/
	public static final int WHAT_CONN_STATUS_CHANGE = 10010;
	/** 播放器暂停状态 **/
	public static final int WHAT_PLAYER_STATUS_PAUSE = 10011;
	/** 播放器播放状态 **/
	public static final int WHAT_PLAYER_STATUS_PLAY = 10012;
	/**当前播放伴唱状态**/
	public static final int WHAT_RAW_STATUS_BANCHANG = 10014;
	/**当前播放原唱状态**/
	public static final int WHAT_RAW_STATUS_YUANCHANG = 10013;
	/**当前录音状态**/
	public static final int WHAT_RECORD_STATUS_RECORD = 10015;
	/**当前录音取消状态**/
	public static final int WHAT_RECORD_STATUS_CANCEL = 10016;
	/**当前重唱状态**/
	public static final int WHAT_REPLAY_STATUS_UNREPLAY = 10017;
	/**重唱成功状态**/
	public static final int WHAT_REPLAY_STATUS_REPLAY = 10018;
	/**分享上传成功**/
	public static final int WHAT_SHARE_UPLOAD_SUCCESS = 10019;
	/**分享激活状态**/
	public static final int WHAT_SHARE_STATUS_ENABLED = 10020;
	/**分享禁用状态**/
	public static final int WHAT_SHARE_STATUS_DISABLED = 10021;
	/** TCP已掉线 **/
	public static final int WHAT_CONN_STATUS_DROPPED = 10022;
}
