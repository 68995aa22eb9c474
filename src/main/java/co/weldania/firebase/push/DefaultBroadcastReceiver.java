/*
 * Wakeful broadcast receiver whose onReceive only reads the intent extras and does nothing further
 * with them.
 */
package co.weldania.firebase.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DefaultBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
    }
}
