/*
 * Static checks of the device's audio state. Each call fetches the AudioManager from the given
 * Context and either compares the current ringer mode to one constant or reports whether the phone
 * vibrates when ringing. Nothing is shared between calls, so they can run in any order.
 */
package com.obronia.kit.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

public class AudioHelper
{
    public static boolean isSilentMode(Context context)
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean isVibrateMode(Context context)
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isNormalMode(Context context)
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * On API 16 and above vibrateType is ignored and the system setting decides, with a missing
     * setting counting as false; below 16 the AudioManager answers for the given type.
     */
    public static boolean isVibrateWhenRinging(Context context, int vibrateType)
    {
        AudioManager am     = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean      vibrate;
        if (Build.VERSION.SDK_INT >= 16)
        {
            try
            {
                // Only a stored 1 counts as on; any other number gives false.
                vibrate = Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING) == 1;
            }
            catch (Settings.SettingNotFoundException e)
            {
                vibrate = false;
                e.printStackTrace();
            }
        }
        else
        {
            vibrate = am.shouldVibrate(vibrateType);
        }

        return vibrate;
    }
}
