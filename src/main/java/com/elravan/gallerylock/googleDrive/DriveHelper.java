/*
 * Keeps a Google API client for listing Drive file names, and copies a chosen Drive file into a
 * vault album. downloadFile copies the file to a staging path and passes it to
 * VaultService.moveToVault. It then finds the new table_vault row by that path and puts it first
 * in the album's MediaRecord list in KeyValueStore. The Callback hears how it ended: onExists,
 * onFailure or onSuccess.
 */
package com.elravan.gallerylock.googleDrive;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.elravan.gallerylock.App;
import com.elravan.gallerylock.MediaListActivity;
import com.elravan.gallerylock.database.DatabaseHelper;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Google Drive: the connected client lists the Drive's files, and a file downloaded from it goes
 * into a vault album.
 */
public class DriveHelper {
    /**
     * Set by connect and read only by listFiles; downloadFile uses the client it is given instead.
     */
    private static GoogleApiClient client;

    public interface Callback {
        void onSuccess();

        void onFailure();

        void onExists();
    }

    public static void connect(Activity activity, GoogleApiClient apiClient) {
        client = apiClient;
    }

    /** The names of the Drive's files, none before a client connected. */
    public static String[] listFiles() {
        // A null client and a null listing both give an empty array, so the list screen never
        // receives null.
        String[] names = client == null ? null : client.getDriveFolder().list();
        return names == null ? new String[0] : names;
    }

    /**
     * Downloads the file to picture/GoogleDrive/ and moves it into the album. A file whose
     * download path is in the vault already is not fetched again.
     */
    public static void downloadFile(Activity activity, GoogleApiClient apiClient, DriveId driveId, String albumKey,
                                    Callback callback) {
        File source = new File(apiClient.getDriveFolder(), driveId.getResourceId());
        File target = new File(AppSettings.getStoragePath() + "picture/GoogleDrive/" + source.getName());
        // A table_vault row already holding the staging path means the file was imported before,
        // so nothing is copied.
        if (findRecord(activity, target.getPath()) != null) {
            callback.onExists();
            return;
        }
        MediaItem item = MediaListActivity.toItem(target);
        try {
            // toItem returning null is turned into an IOException, so it takes the same onFailure
            // path as a failed copy.
            if (item == null) throw new java.io.IOException("not a picture or video: " + source);
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item);
        VaultService.moveToVault(activity, items, albumKey, null, null);
        // The staging copy is deleted once moveToVault returns, and the row it left in table_vault
        // is then looked up by that staging path; no row means onFailure.
        target.delete();
        MediaRecord record = findRecord(activity, target.getPath());
        if (record == null) {
            callback.onFailure();
            return;
        }
        KeyValueStore store = KeyValueStore.getInstance(activity);
        ArrayList<MediaRecord> records = (ArrayList<MediaRecord>) store.get(albumKey);
        if (records == null) records = new ArrayList<>();
        // Index 0 puts the new record at the head of the album list, and a missing list starts
        // empty.
        records.add(0, record);
        store.put(albumKey, records);
        callback.onSuccess();
    }

    private static MediaRecord findRecord(Activity activity, String path) {
        DatabaseHelper helper = App.getDatabaseHelper(activity);
        SQLiteDatabase database = App.getDatabase(activity);
        if (!helper.tableExists(database, "table_vault")) return null;
        for (MediaRecord record : helper.queryRecords(database, "table_vault")) {
            if (record.path.equals(path)) return record;
        }
        return null;
    }
}
