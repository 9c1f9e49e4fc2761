/*
 * Shows one full-size photo. The screen reads the position from its intent, looks up that file
 * name in a string-array resource, and decodes the asset found under the folder given at
 * construction. The four constructor values are all that differ between galleries, so a subclass
 * picks another gallery by passing its own title, file list, folder and parent list.
 * super.onCreate builds the toolbar, so it must run before setToolbarTitle.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The first gallery's detail screen: the photo at the intent's "index_position", full size.
 */
public class Gallery111044_Content extends AndromoActivity {
    private final int titleRes;
    private final int photoFilesRes;
    private final String photoFolder;
    private final int parentClassesRes;

    public Gallery111044_Content() {
        this(R.string.Gallery111044_activity_title, R.array.Gallery111044_photo_files,
                "Gallery111044/gallery_0/", R.array.activity_001_classes);
    }

    /**
     * photoFolder must end with a slash, because the file name is appended directly:
     * "Gallery111044/gallery_0/" + "foto_1.jpg".
     */
    protected Gallery111044_Content(int titleRes, int photoFilesRes, String photoFolder, int parentClassesRes) {
        this.titleRes = titleRes;
        this.photoFilesRes = photoFilesRes;
        this.photoFolder = photoFolder;
        this.parentClassesRes = parentClassesRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleRes);

        // A missing extra means position 0, the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photos = getResources().getStringArray(photoFilesRes);
        ImageView photo = findViewById(R.id.photo);
        // try-with-resources closes the asset stream after decoding. A failed open only logs the
        // error and leaves the ImageView without an image.
        try (InputStream in = getAssets().open(photoFolder + photos[position])) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleRes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Read from the parent-class resource on each call. AndromoActivity uses the first entry
        // for Up.
        return getResources().getStringArray(parentClassesRes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Together with the enabled toolbar, this makes the Up arrow appear on this screen.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
