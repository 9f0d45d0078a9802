/*
 * Reads two device identifiers through system services and returns an empty string rather than
 * null when a value can't be read. Lint's permission check is suppressed on both methods.
 */
package com.obronia.kit.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneHelper
{
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context)
    {
        String out = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null)
        {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null)
            {
                // A null MAC address becomes "" so callers never see null.
                out = info.getMacAddress() == null ? "" : info.getMacAddress();
            }
        }
        return out;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context)
    {
        String           imei   = "";
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is read twice, once to test and once to keep; a null or empty id leaves imei
        // as "".
        if (!TextUtils.isEmpty(telMgr.getDeviceId()))
        {
            imei = telMgr.getDeviceId();
        }
        return imei;
    }


}
