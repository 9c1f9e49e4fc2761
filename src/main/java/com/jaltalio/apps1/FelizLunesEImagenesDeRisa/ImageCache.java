/*
 * Keeps decoded thumbnails in one process-wide LRU map from asset path to drawable, sized by
 * bitmap bytes. A lookup that misses starts an ImageLoadTask. When the decode is done, that task
 * puts the drawable back here and sets it on the view. Callers therefore show a hit right away,
 * and on a miss they leave the image to the task.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded thumbnails, keyed by asset path and bounded by their bytes.
 */
public final class ImageCache {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(int maxBytes) {
        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Counts each entry by its bitmap's byte count, so the limit passed in is in
                // bytes. LruCache evicts the least recently used entries once the total goes past
                // it.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // an eighth of the memory the system gives this app
            int memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();
            // Example: a memory class of 192 MB is 201326592 bytes, and an eighth of that is
            // 25165824 bytes, or 24 MB.
            instance = new ImageCache(memoryClassMb * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once, or starts the task that loads it and returns null.
     */
    public BitmapDrawable loadDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // Nothing records that a load is under way, so every miss on a path starts its own
            // task on the shared pool.
            task.executeOnExecutor(ImageLoadTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    /**
     * Package-private. ImageLoadTask fills it on the main thread after a decode succeeds.
     */
    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
