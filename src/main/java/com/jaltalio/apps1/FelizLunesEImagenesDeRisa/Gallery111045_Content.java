/*
 * The same screen as Gallery111044_Content, pointed at the second gallery's title, file list,
 * asset folder and parent classes.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

/**
 * The second gallery's detail screen.
 */
public class Gallery111045_Content extends Gallery111044_Content {
    public Gallery111045_Content() {
        super(R.string.Gallery111045_activity_title, R.array.Gallery111045_photo_files,
                "Gallery111045/gallery_1/", R.array.activity_002_classes);
    }
}
