/*
 * Reads the battery charge as a whole percentage without registering a lasting receiver.
 */
package com.dranetec.library.internal.transmitter.devicehealth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class DeviceHealth {

    /**
     * Battery level in percent from the sticky battery broadcast, or null when there is none.
     */
    public static Integer getPercentage(Context context) {
        // Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
        // intent. Nothing is subscribed to later changes.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return null;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return null;
        }
        // Integer division truncates: level 37 on scale 50 gives 74, and level 1 on scale 3 gives
        // 33.
        return level * 100 / scale;
    }
}
