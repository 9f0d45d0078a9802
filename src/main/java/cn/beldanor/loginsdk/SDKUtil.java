/*
 * Builds a 32-character machine identifier: a fixed 20-character prefix followed by the device MAC
 * address with its colons removed. getMachineId first reads the wired eth0 address from sysfs
 * through getEth0HW. Only when that yields null does it ask getWifiMacAddress, which may briefly
 * switch Wi-Fi on to get a value. The static macStr keeps the last Wi-Fi address read between
 * calls.
 */
package cn.beldanor.loginsdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SDKUtil {
	/**
	 * Holds the last value read by getWifiMacAddress, which may be null; it is static, so it
	 * persists between calls.
	 */
	static String macStr = null;

	// 本类方法用于获取机顶盒mac 地址

	protected static String getMachineId(Context context) {
		String terminalMode = "00";// 初始模式
		String terminalType = "0001";// 初始类型
		String terminalAuthNo = "000000";// 初始版本号
		String terminalModel = "000";// 初始详细型号
		String addr = "0";// 附加信息
		String rev = "0000";// 保留
		String ethMac = getEth0HW("/sys/class/net/eth0/address");// 有线网卡
		if (ethMac == null) {
			ethMac = getWifiMacAddress(context);
		}

		String boxMac = "000000000000";
		String result = "";
		// Example: "00:11:22:33:44:55" becomes "001122334455", giving
		// "00000100000000000000001122334455". A null or empty address leaves the twelve zeros
		// after the same prefix.
		if (ethMac != null && ethMac.length() != 0) {
			boxMac = ethMac.replaceAll("[:]", "");// 12位有效字符，机顶盒地址
			result = terminalMode + terminalType + terminalAuthNo
					+ terminalModel + addr + rev + boxMac;		
		} else {
			result = terminalMode + terminalType + terminalAuthNo
					+ terminalModel + addr + rev + boxMac;			
		}
		return result;
	}

	private static String getEth0HW(String fileName) {
		StringBuffer buff = new StringBuffer(1000);
		BufferedReader reader = null;
		String result = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				// The last character of each chunk read is left out. A one-line value that fits in
				// one read therefore loses its final character, such as a line break.
				String readData = String.valueOf(buf, 0, numRead - 1);
				buff.append(readData);
			}
			result = buff.toString();
			BeldaNorUserSDK.LOG("eth0 mac :" + result);
		} catch (FileNotFoundException e) {
			BeldaNorUserSDK.LOG("eth0 is not exists");
			// A missing file or read error returns null, which makes getMachineId fall back to the
			// Wi-Fi address.
			return null;
		} catch (IOException e) {
			BeldaNorUserSDK.LOG("eth0 is not exists");
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// 根据wifi信息获取本地mac
	public static String getWifiMacAddress(Context context) {

		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			macStr = info.getMacAddress();

			// Only when no address was read and Wi-Fi is off is the radio switched on, polled up
			// to 10 times at 500 ms intervals (about 5 s, blocking the caller), and switched off
			// again. If Wi-Fi is already on, the null is returned as is.
			if (macStr == null) {
				boolean enabled = wifi.isWifiEnabled();
				if (!enabled) {
					BeldaNorUserSDK.LOG( "wifi.isWifiEnabled");
					wifi.setWifiEnabled(true);

					for (int i = 0; i < 10; i++) {
						info = wifi.getConnectionInfo();
						macStr = info.getMacAddress();
						if (macStr != null) {
							break;
						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}
					wifi.setWifiEnabled(false);
				}
			}
			BeldaNorUserSDK.LOG( "wifi mac = " + macStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return macStr;
	}

}
