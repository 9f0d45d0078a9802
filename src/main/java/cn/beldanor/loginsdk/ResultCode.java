/*
 * Integer codes that the SDK passes to ICallBack.fail next to the server's own result numbers;
 * GAMEID_ISNULL is 0, the same number the server uses for success.
 */
package cn.beldanor.loginsdk;

public class ResultCode {
	public static final int TOKENKEYINVALID = 2;
	public static final int SYSTEM_ERROR = 9;
	public static final int TIMEOUT = 500;
	public static final int SERVER_SOCKET_TIMEOUT = 501;
	public static final int SERVER_CONNECTION_TIMEOUT = 502;
	public static final int DATA_EXCEPTION = 600;
	public static final int GAMEID_ISNULL = 0;
}
