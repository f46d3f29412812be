package com.elravan.gallerylock.model;

import java.io.Serializable;

/**
 * A picture or video on storage, passed between screens in Intent extras. Two items are the same
 * when their paths are.
 */
public class MediaItem implements Serializable {
    public String path;
    public boolean isVideo;
    public boolean isGif;
    public int width;
    public int height;
    public long dateAdded;
    public String key;

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && String.valueOf(path).equals(((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
