/*
 * Static image helpers for screens that show or pick a picture. selectImage offers camera or
 * gallery and starts the matching activity, whose result arrives in the caller's onActivityResult
 * under REQUEST_CAMERA or REQUEST_GALLERY. getPath then turns a returned Uri into a file path.
 * loadCircleImage shows a URL or Uri through Glide with a circle crop, and drawableToBitmap
 * renders any drawable into a bitmap.
 */
package net.obnovel.tracker.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.obnovel.tracker.R;

/**
 * Image helpers: circle-cropped loading, picking a photo, resolving a content Uri and drawing a
 * drawable into a bitmap.
 */
public class ImageUtils {

    /** Results delivered to the activity's onActivityResult. */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    /**
     * Glide binds the request to the context's lifecycle and clears any earlier request on the
     * same ImageView, so a reused view does not show a stale image.
     */
    public static void loadCircleImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * File path of a picked image: a file Uri gives its path, a content Uri its DATA column.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file Uri already carries the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        // For a content Uri, the DATA column holds the file path when the provider exposes it.
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path out, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider lacks the column, and the code then
                // falls through to the fallback.
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // A failing query is only logged, then handled like a missing column.
            e.printStackTrace();
        }
        // The fallback is the Uri's own path, which for a content Uri is its path segment and not
        // a location in the file system.
        return uri.getPath();
    }

    /**
     * Lets the user take a photo (result code 1, the bitmap comes back in the "data" extra) or pick
     * one from the gallery (result code 2). Without camera permission it is requested (code 8).
     */
    public static void selectImage(Activity activity) {
        String[] items = {activity.getString(R.string.select_image_camera), activity.getString(R.string.select_image_gallery)};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    // which is the index of the tapped item: 0 is the camera entry, and any other
                    // index is the gallery.
                    if (which == 0) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            // No output Uri is given, so the camera app returns only a small
                            // thumbnail bitmap in the data extra.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            // Nothing is started here; the grant or refusal arrives in the
                            // activity's onRequestPermissionsResult with code 8.
                            PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA);
                        }
                    } else {
                        // The picked image comes back in the result's data as a content Uri, which
                        // getPath can resolve.
                        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(pick, REQUEST_GALLERY);
                    }
                })
                .show();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly rather than redrawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1 (a ColorDrawable, for one), and
        // createBitmap throws on a side of 0 or less. Each side is therefore at least 1 pixel, so
        // such a drawable becomes a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the canvas, or the drawable draws at its earlier bounds. This
        // overwrites the drawable's own bounds, which it keeps after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
