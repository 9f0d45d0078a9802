/*
 * Keeps one TCP connection to a server and splits the incoming bytes into length-prefixed text
 * messages. init connects and starts a ReceiveThread, which passes each complete message to the
 * ITcpClient listener, and release closes the socket. The static half scans the phone's local /24
 * subnet with several CheckServerThreads. Each scan thread probes its share of addresses and
 * briefly connects to any host that answers. The shared lastFlag marks which scan is current, and
 * checkTimes counts the addresses checked so far.
 */
package com.beldanor.kgezhiwang.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.beldanor.kgezhiwang.model.ServerInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class TcpClient {
	private Socket mSocket;

	private String IP;
	private int PORT;
	/**
	 * True only from a successful connect until the next release.
	 */
	private boolean connection = false;
	/**
	 * Serialises swapping the receive thread in startReceive.
	 */
	private Object mLock = new Object();
	private ReceiveThread mReceiveThread;
	private ITcpClient iTcpClient;
	/** 读超时(毫秒), 0 为一直等待 **/
	private int mReadTimeout = 0;
	private static final int INTEGER_BYTES = 4;
	/**
	 * Start time of the current scan in nanoseconds, used as a scan id. Scan threads stop once it
	 * no longer equals the id they were given, either because a new scan began or because
	 * stopCheck set it to 0.
	 */
	private static long lastFlag = 0;
	private static Object mCheckLock = new Object();
	/**
	 * Addresses counted in the current scan, guarded by mCheckLock, and reset to 0 when it reaches
	 * 255.
	 */
	private static int checkTimes = 0;

	public final String DISCONNECTION = "disconnction";
	public final String DROPPED= "dropped";

	/**
	 * A null listener keeps the previous one. Any failure, such as a bad host, a refused
	 * connection or a 5-second connect timeout, ends in release(), so the listener gets
	 * onError(DISCONNECTION) instead of an exception.
	 */
	public void init(String aIp, int aPort, ITcpClient aTcpClient) {
		try {
			System.out.println("init");
			if (aTcpClient != null)
				iTcpClient = aTcpClient;
			// 连接服务器
			IP = aIp;
			PORT = aPort;
			if (mSocket != null) {
				// 先停掉旧的接收线程: 它退出时不再释放新建的连接
				if (mReceiveThread != null)
					mReceiveThread.run = false;
				mSocket.close();
				mSocket = null;
			}
			SocketAddress address = new InetSocketAddress(InetAddress.getByName(IP), PORT);
			mSocket = new Socket();
			// 设置连接超时为5秒
			mSocket.connect(address, 5000);
			mSocket.setKeepAlive(true);
			// With a nonzero timeout, a silent server makes read throw. The receive thread then
			// treats this as a drop, which releases the socket and calls onDropped.
			mSocket.setSoTimeout(mReadTimeout);
			connection = true;
			startReceive();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	public boolean isConnection() {
		return connection;
	}

	/**
	 * Writes the string's bytes as they are, in the platform charset, without the 4-byte length
	 * prefix that incoming messages carry. Returns false if there is no socket or the write fails;
	 * either case also calls release().
	 */
	public boolean send(String str) {
		boolean sent = false;
		try {
			if (mSocket != null) {
				OutputStream dos = mSocket.getOutputStream();
				dos.write(str.getBytes());
				dos.flush();
				sent = true;
			} else
				release();
		} catch (Exception e) {
			release();
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Reads four bytes big-endian from offset. For example, 00 00 01 02 gives 1*256 + 2 = 258.
	 */
	private int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < INTEGER_BYTES; i++) {
			int shift = (INTEGER_BYTES - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;// 往高位游
		}
		return value;
	}

	/**
	 * Each frame is a 4-byte length followed by that many bytes of text. Bytes build up in
	 * byteBuffer until at least one whole frame is present.
	 */
	private class ReceiveThread extends Thread {
		private volatile boolean run = true;

		@Override
		public void run() {
			try {
				byte[] byteBuffer = new byte[4096];
				byte[] lengthByte = new byte[INTEGER_BYTES];
				byte[] acceptBuffer = new byte[1024];
				int receiveNum = 0;
				int commandLength = 0;
				do {
					Arrays.fill(acceptBuffer, (byte) 0);
					// The read size is capped by the space left in byteBuffer, so receiveNum never
					// passes 4096. At end of stream read returns -1, which makes the arraycopy
					// throw, so the thread ends through catch and finally as a drop.
					int readCount = mSocket.getInputStream().read(acceptBuffer, 0,
							Math.min(acceptBuffer.length, byteBuffer.length - receiveNum));
					System.arraycopy(acceptBuffer, 0, byteBuffer, receiveNum, readCount);

					receiveNum += readCount;
					if (receiveNum >= INTEGER_BYTES) {
						// Takes every complete frame out of the buffer. It breaks when the length
						// is not decoded yet (commandLength 0) or the body is still incomplete.
						while (run) {
							if (receiveNum >= INTEGER_BYTES && commandLength == 0) {
								System.arraycopy(byteBuffer, 0, lengthByte, 0, INTEGER_BYTES);
								commandLength = byteArrayToInt(lengthByte, 0);
								// A frame must fit the 4096-byte buffer with its header, so
								// lengths above 4092 or below 0 end the connection.
								if (commandLength < 0 || commandLength > byteBuffer.length - INTEGER_BYTES)
									throw new IOException("invalid command length: " + commandLength);
							}
							if (commandLength == 0 || commandLength > receiveNum - INTEGER_BYTES)
								break;

							String str = new String(byteBuffer, INTEGER_BYTES, commandLength);

							if (run && str != null && iTcpClient != null)
								iTcpClient.onReceive(str);
							// Moves leftover bytes to the front. With 10 bytes buffered and a
							// 4-byte body, 10 - 4 - 4 = 2 bytes of the next frame go to index 0.
							int nextNum = receiveNum - commandLength - INTEGER_BYTES;
							if (nextNum > 0) {
								System.arraycopy(byteBuffer, commandLength + INTEGER_BYTES, byteBuffer, 0, nextNum);
								receiveNum = nextNum;
							} else {
								receiveNum = 0;
							}
							commandLength = 0;
						}
					}
				} while (run);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// release() and init() clear the run flag when they close the socket on purpose:
				// only an unexpected stop releases here, so a newer connection is left alone
				boolean dropped = run;
				if (dropped)
					release();
				if (dropped && iTcpClient != null)
					iTcpClient.onDropped(DROPPED);
			}
		}
	}

	/**
	 * The old thread's flag is cleared before the new thread starts, so a late-exiting old thread
	 * does not release this connection.
	 */
	private void startReceive() {
		synchronized (mLock) {
			if (mReceiveThread != null)
				mReceiveThread.run = false;
			mReceiveThread = new ReceiveThread();
			mReceiveThread.start();
		}
	}

	/**
	 * Setting lastFlag to 0 makes every running scan thread fail its loop check and stop.
	 */
	public static void stopCheck() {
		lastFlag = 0;
		checkTimes = 0;
	}

	/**
	 * The run flag is cleared before the socket is closed, so the receive thread's finally sees a
	 * deliberate stop and skips onDropped. onError(DISCONNECTION) is sent on every call, even when
	 * no socket was open.
	 */
	public void release() {
		try {
			System.out.println("release()");
			connection = false;
			if (mReceiveThread != null)
				mReceiveThread.run = false;
			if (mSocket != null) {
				try {
					mSocket.getOutputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					mSocket.getInputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSocket.close();

				mSocket = null;
			}
			if (iTcpClient != null)
				iTcpClient.onError(DISCONNECTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface ITcpClient {
		void onReceive(String receive);
		void onError(String error);
		void onDropped(String dropped);
	}

	private static int getCheckTimes() {
		synchronized (mCheckLock) {
			return checkTimes;
		}
	}

	public static boolean isChecking() {
		return getCheckTimes() != 0;
	}

	/**
	 * Returns true on exactly every 255th increment and resets the counter. This matches the 255
	 * addresses a scan counts, including the phone's own address.
	 */
	private static boolean addCheckTimes() {
		boolean isDone = false;

		synchronized (mCheckLock) {
			checkTimes++;
			if (checkTimes >= 255) {
				isDone = true;
				checkTimes = 0;
			}
		}
		return isDone;
	}

	/**
	 * Returns false without scanning while a scan has already counted addresses. It turns Wi-Fi on
	 * if it is off, then splits addresses 1..255 among threadCount + 1 threads.
	 */
	public static boolean checkServer(Context aContext, int threadCount, ICheckServer iCheckServer) {
		boolean ret = false;
		if (getCheckTimes() <= 0) {
			if (iCheckServer != null)
				iCheckServer.onStart();
			lastFlag = System.nanoTime();
			WifiManager wifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			String myIp = intToIp(ipAddress);
			String ip = myIp.substring(0, myIp.lastIndexOf('.') + 1);
			// With threadCount 4: len = 63 and per = [0,63,126,189,252,255], giving ranges 1-63,
			// 64-126, 127-189, 190-252 and 253-255.
			int len = 255 / threadCount;
			int per[] = new int[threadCount + 2];
			per[0] = 0;
			per[threadCount + 1] = 255;
			for (int i = 1; i <= threadCount; i++) {
				per[i] = i * len;
			}
			for (int i = 0; i < per.length - 1; i++) {
				new CheckServerThread(lastFlag, myIp, ip, per[i] + 1, per[i + 1], iCheckServer).start();
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * WifiInfo stores the address with its first octet in the lowest byte, so the bytes are read
	 * from low to high.
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	static class CheckServerThread extends Thread {
		private String ip;
		private String myIp;
		private int start;
		private int end;
		private long flag;
		ICheckServer iCheckServer;
		public CheckServerThread(long flag, String myIp, String ip, int start, int end, ICheckServer iCheckServer) {
			this.ip = ip;
			this.start = start;
			this.end = end;
			this.flag = flag;
			this.myIp = myIp;
			this.iCheckServer = iCheckServer;
		}

		public void run() {
			int timeOut = 500;
			// Stops early when lastFlag changes. Each address, even the phone's own address that
			// is skipped, is still counted below.
			for (int i = start; lastFlag == flag && i <= end; i++) {
				final String currentIp = ip + i;
				if (!myIp.equals(currentIp))
					try {
						boolean status = InetAddress.getByName(currentIp).isReachable(timeOut);
						if (status) {
							final TcpClient lTcpClient = new TcpClient();
							// 连上却不应答的主机, 5秒后释放
							lTcpClient.mReadTimeout = 5000;
							lTcpClient.init(currentIp, SgConstants.PORT, new ITcpClient() {
								@Override
								public void onReceive(String receive) {
									System.out.println("currentIp = " + currentIp + " , receive = " + receive);
									ServerInfo lServerInfo = new ServerInfo();
									lServerInfo.setIp(currentIp);
									if (iCheckServer != null) {
										try {
											JSONObject j = new JSONObject(receive);
											// The first message from a responding host is read as
											// JSON, and its name defaults to "unkown". The server
											// is reported even if parsing fails, and the probe
											// connection is then released.
											lServerInfo.setName(j.optString("name", "unkown"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										iCheckServer.onFindServer(lServerInfo);
									}
									lTcpClient.release();
								}

								@Override
								public void onError(String error) {
								}

								@Override
								public void onDropped(String dropped) {
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				// 地址检查完才计数, 全部检查完才报告结束
				if (lastFlag == flag && addCheckTimes() && iCheckServer != null) {
					// Resets before onEnd, so a new scan can start from within onEnd.
					stopCheck();
					iCheckServer.onEnd();
				}
			}
		}
	}

	public interface ICheckServer {
		void onStart();

		void onFindServer(ServerInfo lServerInfo);

		void onEnd();
	}
}
