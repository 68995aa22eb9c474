// Stand-in for co.weldania.ui.utils.ToastHelper of the chat library's UI, which can't be had.
package co.weldania.ui.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
