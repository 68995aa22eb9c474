/*
 * Keeps bitmaps in two tiers keyed by the decimal hash of their URL: an in-memory HashMap and JPEG
 * files placed by FileCache. The URL-keyed save fills both tiers, while saveBitmapToMemoryCache
 * fills only memory. getBitmapFromMemory reads memory; isImageExist and getUrlById look only at
 * the file. clearCache delegates to fileCache and leaves memoryCache untouched.
 */
package net.obnovel.tracker.util.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class ImageLoader {

    public Context context;
    public ImageLoader(Context context){
        this.context = context;
        fileCache = new FileCache(context);
    }

    public FileCache fileCache;

    /**
     * Unbounded map; entries stay until the instance is dropped.
     */
    public HashMap<String, Bitmap> memoryCache = new HashMap<>();

    /**
     * Distinct URLs with equal hashCode share one memory entry and one file; a negative hash gives
     * a name starting with "-", and a null url throws.
     */
    private String convertHttpToId(String url){
        return String.valueOf(url.hashCode());
    }

    public void clearCache(){
        fileCache.clear();
    }

    /**
     * The memory entry is stored before writing, so it stays if the write fails; the Uri is
     * returned only when the file was written, else null.
     */
    public String saveBitmapToCache(String imageUrl, Bitmap bitmap){
        String id = convertHttpToId(imageUrl);
        memoryCache.put(id, bitmap);
        File file = fileCache.getFile(id);
        try {
            OutputStream fOut = new FileOutputStream(file);
            // Quality 10 of 100 trades detail for small files; FileOutputStream truncates any
            // earlier file with this id.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fOut);
            fOut.flush();
            fOut.close();
            if (!written)
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return Uri.fromFile(file).toString();
    }

    public void saveBitmapToMemoryCache(String imageUrl, Bitmap bitmap){
        String id = convertHttpToId(imageUrl);
        memoryCache.put(id, bitmap);
    }

    /**
     * Names end in ".jpg", unlike URL-keyed files, and a plain path is returned rather than a Uri;
     * null when writing fails.
     */
    public String saveBitmapToCache(Bitmap bitmap){

        // Timestamp naming means two saves in the same millisecond share a file, the second
        // overwriting the first.
        String id = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = fileCache.getFile(id);
        try {
            OutputStream fOut = new FileOutputStream(file);
            // Quality 30, higher than URL-keyed saves.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
            fOut.flush();
            fOut.close();
            if (!written)
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    public String getUrlById(String id){

        // The argument is hashed like a URL, and the Uri is built even if no file exists, so check
        // isImageExist first.
        String idImg = convertHttpToId(id);
        File file = fileCache.getFile(idImg);
        return Uri.fromFile(file).toString();
    }

    public Bitmap getBitmapFromMemory(String url){

        String idImg = convertHttpToId(url);
        // Null comes back both for a missing key and for a stored null bitmap.
        if (memoryCache.containsKey(idImg)){
            return memoryCache.get(idImg);
        }

        return null;
    }

    public boolean isImageExist(String url){

        // Guards convertHttpToId, which would throw on null.
        if (url == null){
            return false;
        }

        String id = convertHttpToId(url);
        File file = fileCache.getFile(id);
        if (file.exists()) {
            return true;
        }
        return false;
    }

}
