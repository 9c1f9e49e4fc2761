/*
 * Loads one asset into a drawable in two halves. doInBackground opens and decodes the file on a
 * pool thread. onPostExecute then runs on the main thread, stores the result in ImageCache and
 * sets it on the view. The view's tag is the binding check: it must hold the path the view should
 * now show, so a result for an older path is cached but not displayed.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, caches it and shows it on the view, unless the view
 * has been bound to another path meanwhile.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Resources resources = view.getResources();
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A file that cannot be decoded as an image gives null, the same as a failed open.
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            // Failures are neither cached nor shown, so the next lookup for the path tries again.
            return;
        }
        ImageCache.getInstance(view.getContext()).put(path, drawable);
        // equals against the tag also fails when the tag is null, so an untagged view is never
        // set.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
