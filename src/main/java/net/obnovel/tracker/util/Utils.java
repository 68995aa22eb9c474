/*
 * Stateless static helpers for the app's screens. They hide and show the soft keyboard, convert dp
 * to pixels, read screen and status bar sizes, check for a live network connection and find the
 * phone's two-letter region code.
 */
package net.obnovel.tracker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Small screen, keyboard, network and region helpers used across the app.
 */
public class Utils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when there is no input method service or no view, so callers can pass a
        // view that is not yet bound.
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus comes first because the soft keyboard opens for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Height of the status bar in pixels, 0 when the system defines none.
     */
    public static float getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static float dpToPx(Context context, int dp) {
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The bottom sheet fills the screen below the status bar.
     */
    public static int getHeightBottomSheet(Context context) {
        // Example: a 1920 px screen with a 72 px status bar gives 1848.
        return getHeight(context) - (int) getStatusBarHeight(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means there is no active network, which counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * ISO 3166 alpha-2 region (upper case) of the SIM, else of the network, else of the locale;
     * null when none is known.
     */
    public static String getCountryRegionFromPhone(Context context) {
        String region = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            region = tm.getSimCountryIso();
            // Any answer that is not exactly two characters long moves on to the next source.
            if (region == null || region.length() != 2)
                region = tm.getNetworkCountryIso();
        }
        if (region == null || region.length() != 2)
            region = Locale.getDefault().getCountry();
        if (region == null || region.length() != 2)
            return null;
        // The telephony sources may return lower case, so for example "de" becomes "DE".
        return region.toUpperCase(Locale.US);
    }
}
