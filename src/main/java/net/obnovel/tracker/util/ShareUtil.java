/*
 * Shares a screenshot of a view. The view's drawing cache is saved as a PNG to images/image.png
 * under the app cache directory, exposed through a FileProvider content URI, and sent through an
 * ACTION_SEND chooser with read permission granted.
 */
package net.obnovel.tracker.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {
    /**
     * Nothing is started when the bitmap cannot be written. Every call overwrites the same file,
     * so a later share replaces the image from an earlier one.
     */
    public static void sharingNews(Context context, View v){
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap b = v.getDrawingCache();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI without any
        // file access of its own.
        i.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri bitmapUri = getCacheBitmapUri(context, b);
        if (bitmapUri!=null) {
            i.setDataAndType(bitmapUri, context.getContentResolver().getType(bitmapUri));
            i.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            i.setType("image/*");
            context.startActivity(Intent.createChooser(i, "Поделится"));
        }
    }
    /**
     * When writing fails, the error is printed and null is returned, so nothing is shared.
     */
    private static Uri getCacheBitmapUri(Context context, Bitmap bitmap){
        try {
            File file =  new File(context.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file + "/image.png");
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            if (!written)
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The authority must match a FileProvider declared for the app, with a path that covers
        // cache/images; otherwise getUriForFile throws IllegalArgumentException.
        File imagePath = new File(context.getCacheDir(), "images");
        return FileProvider.getUriForFile(context,
                "net.obnovel.tracker.fileprovider", new File(imagePath, "image.png"));
    }
}
