package net.obnovel.tracker.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

/**
 * Runtime permission requests with the codes RegistrationActivity handles: 7 for storage (album),
 * 8 for the camera.
 */
public class PermissionUtils {

    public static final int REQUEST_STORAGE = 7;
    public static final int REQUEST_CAMERA = 8;

    public static void requestPermission(Activity activity, String permission) {
        int code = Manifest.permission.CAMERA.equals(permission) ? REQUEST_CAMERA : REQUEST_STORAGE;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
    }

    /**
     * Explains why the permission is needed; OK asks for it again.
     */
    public static void showRationaleMessageAsDialog(Activity activity, String permission, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermission(activity, permission))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The permission was refused for good: OK opens the app's system settings where it can be
     * granted.
     */
    public static void showPermissionDeclineDialog(Activity activity, String permission, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
