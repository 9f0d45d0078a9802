package com.obronia.kit.device;

import android.content.Context;
import android.os.PowerManager;

public class PowerHelper
{


    public static PowerManager.WakeLock screenOn(Context context, String tag)
    {
        PowerManager.WakeLock localWakeLock = null;

        try
        {
            PowerManager localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            localWakeLock = localPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    tag);
            if (localWakeLock != null)
            {
                //常亮
                localWakeLock.acquire();
                localWakeLock.setReferenceCounted(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            localWakeLock = null;
        }

        return localWakeLock;
    }

    public static void screenOff(PowerManager.WakeLock localWakeLock)
    {
        releaseWakeLock(localWakeLock);
    }

    public static PowerManager.WakeLock acquirePartialWakeLock(Context context, String tag)
    {
        PowerManager.WakeLock homeWakeLock = null;
        try
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            homeWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            if (homeWakeLock != null)
            {
                homeWakeLock.acquire();
                homeWakeLock.setReferenceCounted(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            homeWakeLock = null;
        }

        return homeWakeLock;
    }


    public static void releaseWakeLock(PowerManager.WakeLock screenLock)
    {
        try
        {
            if (screenLock != null && screenLock.isHeld())
            {
                screenLock.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
