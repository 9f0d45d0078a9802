/*
 * Converts IPv4 addresses between dotted strings, byte arrays and ints packed first octet in the
 * lowest byte, resolving names through InetAddress. Failures are printed and give 0 or null
 * instead of an exception.
 */
package com.obronia.kit.utils;

import java.net.InetAddress;

/** IP Address utilities.**/
public class IPUtil {
	
	/**
	 * 数字转IP（低字节在前）<br>
	 * 例0x0100007F转为ip字符串为127.0.0.1
	 * 
	 * @param ip
	 *            整型ip地址
	 */
	public static String intToIp(int ip) {
		StringBuilder sb = new StringBuilder();
		sb.append(ip & 0xFF).append(".");
		sb.append((ip >> 8) & 0xFF).append(".");
		sb.append((ip >> 16) & 0xFF).append(".");
		sb.append((ip >> 24) & 0xFF);
		return sb.toString();
	}
	
    
    /**
	 * IP转数字
	 * 
	 * @param ip 例：127.0.0.1
	 */
	public static int ipToInt(String ip) {
		int ipInt = 0;
		try {
			ipInt = bytesToInt(ipToBytesByInet(ip));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipInt;
	}

	/**
	 * 通过inet获取
	 * 
	 * @param ipAddr
	 * @return
	 */
	public static byte[] ipToBytesByInet(String ipAddr) {
		byte[] bytes = null;
		try {
			bytes = InetAddress.getByName(ipAddr).getAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * bytes转int
	 * 
	 * @param bytes
	 * @return
	 */
	public static int bytesToInt(byte[] bytes) {
		// Masking each shifted byte stops a negative byte's sign extension, so (byte)192 stays
		// 192; only the first four bytes are read.
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;
	}
	
	/**获取网址的ip地址转成整型
	 * @param name 网址
	 * @return 网址转成整形ip地址，没有成功为0 
	 * **/ 
	public static int getIpAddressByDomainName(String name){
		int ipInt = 0;
		if(name != null && !name.equals("")){
			try {
				InetAddress ipAddr = InetAddress.getByName(name);
				// The resolved address goes back through ipToInt as a literal string, giving the
				// same low-first int.
				String ipStr = ipAddr.getHostAddress();
				ipInt = ipToInt(ipStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return ipInt;
	}

}
