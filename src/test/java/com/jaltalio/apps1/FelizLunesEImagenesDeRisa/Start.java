/*
 * Opens one launcher entry the same way GalleryTest does and waits for its thumbnails. It then
 * draws the whole window into a bitmap and writes it as a PNG under target. The start property
 * picks the entry whose class name ends with it; otherwise the first entry found is kept. The
 * config fixes a 411 by 891 dp screen at xxhdpi, so the picture has a known size.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the launcher does and shows what its screen holds: not a test, it is run
 * by the README's start command. -Dstart=Gallery111045 picks that launcher entry; the first is
 * the default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "");
        Intent launch = null;
        for (ResolveInfo start : GalleryTest.launcherEntries()) {
            // With no property the suffix is just ".", which no class name ends with, so the first
            // entry stays. If several entries match, the last one wins.
            if (launch == null || start.activityInfo.name.endsWith("." + name)) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(start.activityInfo.packageName, start.activityInfo.name);
            }
        }
        Activity activity = GalleryTest.open(launch);
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName()
                + ", title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle()
                + ", thumbnails bound: " + GalleryTest.boundThumbnails(activity)
                + ", screenshot: " + file);
    }
}
