/*
 * Acquires and releases wake locks. screenOn takes a lock that wakes the screen bright and keeps
 * it on, while acquirePartialWakeLock keeps only the CPU running; both return the held lock, which
 * the caller owns and later passes to releaseWakeLock, either directly or through screenOff. Both
 * acquire methods return null when anything throws, and releaseWakeLock accepts null.
 */
package com.obronia.kit.device;

import android.content.Context;
import android.os.PowerManager;

public class PowerHelper
{


    public static PowerManager.WakeLock screenOn(Context context, String tag)
    {
        PowerManager.WakeLock wakeLock = null;

        try
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired instead of only
            // stopping it from turning off.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    tag);
            if (wakeLock != null)
            {
                //常亮
                wakeLock.acquire();
                // With reference counting off, one release frees the lock however many times
                // acquire ran on it.
                wakeLock.setReferenceCounted(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            wakeLock = null;
        }

        return wakeLock;
    }

    public static void screenOff(PowerManager.WakeLock wakeLock)
    {
        releaseWakeLock(wakeLock);
    }

    public static PowerManager.WakeLock acquirePartialWakeLock(Context context, String tag)
    {
        PowerManager.WakeLock wakeLock = null;
        try
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            if (wakeLock != null)
            {
                wakeLock.acquire();
                wakeLock.setReferenceCounted(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            wakeLock = null;
        }

        return wakeLock;
    }


    public static void releaseWakeLock(PowerManager.WakeLock wakeLock)
    {
        try
        {
            // The isHeld check turns a repeated release into a no-op; any other exception is
            // printed and swallowed.
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
