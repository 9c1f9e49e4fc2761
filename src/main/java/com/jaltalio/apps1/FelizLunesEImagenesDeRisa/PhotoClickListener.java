/*
 * A callback with one method that receives the position of the tapped photo.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

/**
 * Told by a gallery's thumbnail holders when a photo is tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
