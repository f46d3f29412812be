package com.elravan.gallerylock.tool.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * Serializable values kept on disk, one file per key, such as the album order under "keys" and
 * each album's MediaRecord list under its key.
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    private final File folder;

    private KeyValueStore(Context context) {
        folder = new File(context.getFilesDir(), "store");
        folder.mkdirs();
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null || !instance.folder.getParentFile().equals(context.getFilesDir())) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    private File fileOf(String key) {
        try {
            return new File(folder, URLEncoder.encode(key, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The value stored under key, or null when there is none or it can't be read. */
    public synchronized Object get(String key) {
        File file = fileOf(key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
