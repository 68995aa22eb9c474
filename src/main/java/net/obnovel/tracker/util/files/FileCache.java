package net.obnovel.tracker.util.files;

import android.content.Context;

import java.io.File;

/**
 * A folder in the app's cache directory holding ImageLoader's files.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "ImageCache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String name) {
        return new File(cacheDir, name);
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }
}
