package com.elravan.gallerylock.model;

import java.io.Serializable;

/**
 * One file in the vault: a row of table_vault and an entry of its album's list in KeyValueStore.
 * Two records are the same when their vault paths are.
 */
public class MediaRecord implements Serializable {
    public String path;
    public String parentPath;
    public int width;
    public int height;
    public String vaultPath;
    public String type;
    public long date;
    public String flag;
    public String albumKey;

    public MediaRecord(String path, String parentPath, int width, int height, String vaultPath, String type,
                       long date, String flag, String albumKey) {
        this.path = path;
        this.parentPath = parentPath;
        this.width = width;
        this.height = height;
        this.vaultPath = vaultPath;
        this.type = type;
        this.date = date;
        this.flag = flag;
        this.albumKey = albumKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRecord && String.valueOf(vaultPath).equals(((MediaRecord) o).vaultPath);
    }

    @Override
    public int hashCode() {
        return String.valueOf(vaultPath).hashCode();
    }
}
