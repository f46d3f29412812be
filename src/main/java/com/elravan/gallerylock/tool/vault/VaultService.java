/*
 * Hides media by copying each file through CryptoManager into a .safeBox folder under the storage
 * path and saving a MediaRecord row in the table_vault database table. It reverses this by
 * decrypting records back out and deleting their rows and vault files. The vault work is done in
 * static methods. The three batch methods that take a ProgressListener also set the AppSettings
 * busy flag, pace themselves with a sleep, keep a per-album list in KeyValueStore and report
 * through EncryptionNotifier and EncryptionTracker. Between items they poll
 * AppSettings.isTaskActive and return early on cancel. An IllegalStateException mid-batch triggers
 * a best-effort undo of only the item in progress.
 */
package com.elravan.gallerylock.tool.vault;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.e.a.c;
import com.android.e.a.f;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.ShareActivity;
import com.elravan.gallerylock.database.DatabaseHelper;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.util.AppSettings;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.observer.EncryptionNotifier;
import com.elravan.gallerylock.tool.observer.EncryptionTracker;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Service subclass whose onBind returns null, so clients cannot bind to it; callers use the
 * static methods directly.
 */
public class VaultService extends Service {

    /**
     * Passed through to CryptoManager's transfer and decrypt calls together with an item index and
     * total, so the value it receives is decided there.
     */
    public interface ProgressListener {
        void onProgress(double progress);
    }

    /**
     * Receives the zero-based index of each path that importHistoryFiles has inserted.
     */
    public interface IndexListener {
        void onItemDone(int index);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Share-flow hide: unlike hideItemsWithProgress, it sets no busy flag, keeps no KeyValueStore
     * list and sends no notifier events. It returns silently on a null context, null items or an
     * empty album name. It stops before the next item once shareTask reports cancelled, and items
     * already done stay hidden.
     */
    public static void moveToVault(Context context, ArrayList<MediaItem> items,
                                   String albumName, ShareActivity.ShareTask shareTask,
                                   ShareActivity.ShareProgressListener progressListener) {
        if (context == null) return;
        if (items == null) return;
        if (TextUtils.isEmpty(albumName)) return;

        String storagePath = AppSettings.getStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return;
        }

        // Make sure .safeBox folder exists
        String safeBoxPath = storagePath + "picture/.safeBox/";
        File file = new File(safeBoxPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        CryptoManager cryptoManager = CryptoManager.getInstance();

        DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
        SQLiteDatabase database = App.getDatabase(context);

        if (databaseHelper == null || database == null) {
            return;
        }

        // The table is created on demand, so the first hide also works on a fresh database.
        if (!databaseHelper.tableExists(database, "table_vault")) {
            databaseHelper.createTable(database, "table_vault");
        }

        MediaRecord vault = null;
        String encryptPath = "";
        try {
            for (MediaItem item : items) {
                if (shareTask != null && shareTask.isCancelled()) {
                    break;
                }
                String type;
                encryptPath = "";
                vault = null;
                // The target is named from a token requested with length 16. If sanitizing leaves
                // it empty, the source file's own name is used instead.
                String randomName = AppSettings.sanitizeName(AppSettings.randomToken(16));
                if (TextUtils.isEmpty(randomName)) {
                    encryptPath = safeBoxPath + "!!!Calculator_file!!!_" + new File(item.path).getName();
                } else {
                    encryptPath = safeBoxPath + "!!!Calculator_file!!!_" + randomName;
                }

                // Videos and GIFs get their type word appended to the target name, e.g.
                // prefix_<token>video. Pictures get no suffix.
                if (item.isVideo) {
                    type = "video";
                    encryptPath += type;
                } else if (item.isGif) {
                    type = "gif";
                    encryptPath += type;
                } else {
                    type = "picture";
                }

                // Passes no listener, index 0, total 0 and an empty key. Per-item progress here
                // goes through progressListener.onItemDone instead.
                boolean success = cryptoManager.transferFile(context, item.path, encryptPath, null, 0, 0, "");

                if (success) {
                    // Stores the item's own dateAdded. getParentFile returns null for a path with
                    // no parent, and the call on it then throws an NPE that ends the batch at the
                    // catch below.
                    vault = new MediaRecord(item.path, new File(item.path).getParentFile().getAbsolutePath(),
                            item.width, item.height, encryptPath, type, item.dateAdded, "0", albumName);
                    databaseHelper.insertRecord(database, "table_vault", vault);
                }
                if (progressListener != null) {
                    // indexOf returns the first equal element, so if the list holds duplicates,
                    // each of them reports the first one's index.
                    progressListener.onItemDone(items.indexOf(item));
                }
            }
        } catch (IllegalStateException e) {
            // vault is the record of the item in progress, or null if it has none yet. encryptPath
            // belongs to the same item.
            restoreToGallery(context, vault, encryptPath);
        } catch (NullPointerException e) {
            // An NPE ends the batch silently, and items already stored stay in the vault.
            return;
        }
    }

    /**
     * Returns allItems, mutated in place, with each successfully hidden item removed. total goes
     * only to CryptoManager for progress. Each early return clears the busy flag and sends
     * notifyState(0, albumName).
     */
    public static ArrayList<MediaItem> hideItemsWithProgress(
            Context context, ArrayList<MediaItem> allItems,
            ArrayList<MediaItem> items, String albumName,
            ProgressListener listener, int total) {
        AppSettings.setBusy(true);

        if (items == null) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        String storagePath = AppSettings.getStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        // Make sure .safeBox folder exists
        String safeBoxPath = storagePath + "picture/.safeBox/";
        File file = new File(safeBoxPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        CryptoManager cryptoManager = CryptoManager.getInstance();
        DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
        SQLiteDatabase database = App.getDatabase(context);

        if (databaseHelper == null || database == null) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        if (!databaseHelper.tableExists(database, "table_vault")) {
            databaseHelper.createTable(database, "table_vault");
        }

        MediaRecord vault = null;
        String encryptPath = "";

        KeyValueStore keyValueStore = KeyValueStore.getInstance(context);
        // The album's cached list is cast unchecked. New records are prepended, so the newest is
        // first.
        ArrayList<MediaRecord> vaultRecords = (ArrayList<MediaRecord>) keyValueStore.get(albumName);
        if (vaultRecords == null) {
            vaultRecords = new ArrayList<MediaRecord>();
        }
        try {
            // Spreads a fixed 3000 ms pause across the batch, e.g. 4 items sleep 750 ms each. Past
            // 3000 items, or for an empty list, this is 0.
            int sleepTime = items.isEmpty() ? 0 : 3000 / items.size();
            for (int i=0; i<items.size(); ++i) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reset each pass so a catch below never sees the previous item's target or record.
                encryptPath = "";
                vault = null;
                String type;
                String randomName = AppSettings.sanitizeName(AppSettings.randomToken(16));
                MediaItem item = items.get(i);
                if (TextUtils.isEmpty(randomName)) {
                    encryptPath = safeBoxPath + "!!!Calculator_file!!!_" + new File(item.path).getName();
                } else {
                    encryptPath = safeBoxPath + "!!!Calculator_file!!!_" + randomName;
                }

                if (item.isVideo) {
                    type = "video";
                    encryptPath += type;
                } else if (item.isGif) {
                    type = "gif";
                    encryptPath += type;
                } else {
                    type = "picture";
                }

                // Unlike moveToVault, this passes the listener, the loop index, total and the
                // item's key.
                boolean success = cryptoManager.transferFile(context, item.path, encryptPath, listener,
                        i, total, item.key);

                if (success) {
                    // The record's timestamp is the current time, not the item's dateAdded.
                    allItems.remove(item);
                    vault = new MediaRecord(item.path, new File(item.path).getParentFile().getAbsolutePath(),
                            item.width, item.height, encryptPath, type, System.currentTimeMillis(), "0", albumName);
                    databaseHelper.insertRecord(database, "table_vault", vault);
                    vaultRecords.add(0, vault);
                }
                // The list is written back and the tracker notified after every item, whether or
                // not it succeeded.
                KeyValueStore.getInstance(context).put(albumName, vaultRecords);
                EncryptionTracker.getInstance().notifyPagerKeySelected(albumName);
                // Checked once the item is stored. On cancel this returns at once, skipping the
                // later items and the completion notice below.
                if (!AppSettings.isTaskActive()) {
                    EncryptionNotifier.getInstance().notifyCancelled();
                    AppSettings.setStopRequested(true);
                    return allItems;
                }
            }
        } catch (IllegalStateException e) {
            // vault is the record of the item in progress, or null if it has none yet. encryptPath is
            // its target. restoreToGallery logs and ignores any exception.
            restoreToGallery(context, vault, encryptPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        AppSettings.setBusy(false);
        // notifyComplete gets every requested item, not only those that were hidden.
        EncryptionNotifier.getInstance().notifyComplete(items);
        return allItems;
    }

    /**
     * Follows hideItemsWithProgress step for step, except three points: the copy goes through
     * transferFileByPath, an interrupted sleep is ignored without logging, and on cancel the stop
     * flag is set before notifyCancelled rather than after.
     */
    public static ArrayList<MediaItem> hideItemsByPath(
            Context context, ArrayList<MediaItem> allItems,
            ArrayList<MediaItem> items, String albumName,
            ProgressListener listener, int total) {
        AppSettings.setBusy(true);

        if (items == null) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        String storagePath = AppSettings.getStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        // Make sure .safeBox folder exists
        String safeBoxPath = storagePath + "picture/.safeBox/";
        File file = new File(safeBoxPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        CryptoManager cryptoManager = CryptoManager.getInstance();

        DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
        SQLiteDatabase database = App.getDatabase(context);

        if (databaseHelper == null || database == null) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        if (!databaseHelper.tableExists(database, "table_vault")) {
            databaseHelper.createTable(database, "table_vault");
        }

        MediaRecord vault = null;
        String encryptPath = "";

        KeyValueStore keyValueStore = KeyValueStore.getInstance(context);
        ArrayList<MediaRecord> vaultRecords = (ArrayList<MediaRecord>) keyValueStore.get(albumName);
        if (vaultRecords == null) {
            vaultRecords = new ArrayList<MediaRecord>();
        }
        try {
            // Integer division, e.g. 7 items sleep 428 ms each.
            int sleepTime = items.isEmpty() ? 0 : 3000 / items.size();
            for (int i=0; i<items.size(); ++i) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
                encryptPath = "";
                vault = null;

                String type;
                String randomName = AppSettings.sanitizeName(AppSettings.randomToken(16));
                MediaItem item = items.get(i);
                if (TextUtils.isEmpty(randomName)) {
                    encryptPath = safeBoxPath + "!!!Calculator_file!!!_" + new File(item.path).getName();
                } else {
                    encryptPath = safeBoxPath + "!!!Calculator_file!!!_" + randomName;
                }

                if (item.isVideo) {
                    type = "video";
                    encryptPath += type;
                } else if (item.isGif) {
                    type = "gif";
                    encryptPath += type;
                } else {
                    type = "picture";
                }

                boolean success = cryptoManager.transferFileByPath(context, item.path, encryptPath, listener,
                        i, total, item.key);

                if (success) {
                    allItems.remove(item);
                    vault = new MediaRecord(item.path, new File(item.path).getParentFile().getAbsolutePath(),
                            item.width, item.height, encryptPath, type, System.currentTimeMillis(), "0", albumName);
                    databaseHelper.insertRecord(database, "table_vault", vault);
                    vaultRecords.add(0, vault);
                }
                // Writes the album list and notifies the tracker after every item, as in
                // hideItemsWithProgress.
                KeyValueStore.getInstance(context).put(albumName, vaultRecords);
                EncryptionTracker.getInstance().notifyPagerKeySelected(albumName);
                if (!AppSettings.isTaskActive()) {
                    AppSettings.setStopRequested(true);
                    EncryptionNotifier.getInstance().notifyCancelled();
                    return allItems;
                }
            }
        } catch (IllegalStateException e) {
            // Same best-effort undo of only the item in progress.
            restoreToGallery(context, vault, encryptPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        AppSettings.setBusy(false);
        EncryptionNotifier.getInstance().notifyComplete(items);
        return allItems;
    }

    /**
     * Deletes each item's source file through CryptoManager. The first IllegalStateException or
     * NPE stops the loop and leaves later files in place.
     */
    public static void deleteSourceFiles(Context context, ArrayList<MediaItem> items,
                                         ProgressListener progressListener) {
        if (items == null) return;
        CryptoManager cryptoManager = CryptoManager.getInstance();
        try {
            for (int i = 0; i < items.size(); i++) {
                cryptoManager.deleteFile(context, items.get(i).path);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undo for a hide: decrypts the vault copy back to the source path, deletes the vault copy and
     * rescans the source path; the database row is not touched. If vault is null, reading
     * vault.path throws before decryptFile runs, and the catch only logs it.
     */
    private static void restoreToGallery(Context context, MediaRecord vault, String encryptPath) {
        try {
            CryptoManager cryptoManager = CryptoManager.getInstance();
            cryptoManager.decryptFile(context, encryptPath, vault.path, 0, 1, "", null);
            cryptoManager.deleteFile(new File(encryptPath));
            cryptoManager.scanFiles(context, new String[] { vault.path }, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each record whose vault file exists, it gets an id from f.a(context) and decrypts to
     * img_<id> in a folder from f.a(context).a(recyclerTime), not back to vault.path. On success
     * the row, the allItems entry and the vault file are removed. A record whose vault file is
     * missing keeps success true and is dropped the same way.
     */
    public static ArrayList<MediaRecord> decryptVaultItems(Context context, ArrayList<MediaRecord> allItems,
                                                        ArrayList<MediaRecord> items) {
        if (items == null) return allItems;
        if (TextUtils.isEmpty(AppSettings.getStoragePath())) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return allItems;
        }

        CryptoManager cryptoManager = CryptoManager.getInstance();

        DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
        SQLiteDatabase database = App.getDatabase(context);

        if (databaseHelper == null || database == null) {
            return allItems;
        }

        MediaRecord vault = null;
        try {
            Iterator<MediaRecord> it = items.iterator();
            while (it.hasNext()) {
                boolean success = true;
                vault = it.next();
                c info = new c(vault.vaultPath, 0L,
                        new File(vault.vaultPath).getName(),
                        0L, vault.type);
                if (new File(vault.vaultPath).exists()) {
                    if (info == null) {
                        Log.e("Crypto_for", "info == null");
                        return allItems;
                    }
                    String recyclerTime = f.a(context).a();
                    Log.e("Crypto_recyclerTime", "recyclerTime:" + recyclerTime);

                    // A negative id aborts the whole batch and returns allItems with only the
                    // earlier records removed.
                    long id = f.a(context).a(info.b, recyclerTime, info.k);
                    Log.e("Crypto_rowId", "rowId:" + id);
                    if (id < 0L) {
                        Log.e("Crypto_rowId", "rowId < 0");
                        return allItems;
                    }
                    info.l = id;

                    // e.g. id 12 gives <folder>/img_12.
                    String destPath = f.a(context).a(recyclerTime) + "/img_" + id;
                    Log.e("Crypto_destDic", "destDic:" + destPath);
                    success = cryptoManager.decryptFile(context, vault.vaultPath, destPath,
                            1, 1, "", null);
                    Log.e("Crypto", "vault.encryptPath:" + vault.vaultPath);
                    Log.e("Crypto", "vault.path:" + vault.path);
                }

                if (success) {
                    databaseHelper.deleteRecord(database, "table_vault", vault);
                    allItems.remove(vault);
                    cryptoManager.deleteFile(new File(vault.vaultPath));
                } else {
                    // Reached only when decryptFile returns false, since a missing vault file
                    // leaves success true.
                    f.a(context).a(info);
                }
            }
        } catch (IllegalStateException e) {
            // The current record is re-hidden through restoreVaultItem, and later records are left
            // untouched.
            restoreVaultItem(context, vault);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return allItems;
    }

    /**
     * Decrypts each record back to its original vault.path, passing the index, items.size(),
     * vault.path and the listener for progress. Early returns mirror the hide methods: clear busy
     * and send notifyState(0, albumName).
     */
    public static ArrayList<MediaRecord> restoreVaultItemsWithProgress(Context context, ArrayList<MediaRecord> allItems,
                                                           ArrayList<MediaRecord> items, ProgressListener progressListener, String albumName) {
        AppSettings.setBusy(true);
        if (items == null) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        if (TextUtils.isEmpty(AppSettings.getStoragePath())) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return allItems;
        }

        CryptoManager cryptoManager = CryptoManager.getInstance();

        DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
        SQLiteDatabase database = App.getDatabase(context);

        if (databaseHelper == null || database == null) {
            AppSettings.setBusy(false);
            EncryptionNotifier.getInstance().notifyState(0, albumName);
            return allItems;
        }

        MediaRecord vault = null;
        try {
            // Same pacing: 3000 ms split over the batch by integer division.
            int sleepTime = items.isEmpty() ? 0 : 3000 / items.size();
            for (int i=0; i<items.size(); ++i) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
                vault = items.get(i);
                boolean success = true;
                // A missing vault file counts as restored, so its row and list entry are still
                // dropped.
                if (new File(vault.vaultPath).exists()) {
                    success = cryptoManager.decryptFile(context, vault.vaultPath, vault.path,
                            i, items.size(), vault.path, progressListener);
                }

                if (success) {
                    databaseHelper.deleteRecord(database, "table_vault", vault);
                    allItems.remove(vault);
                    cryptoManager.deleteFile(new File(vault.vaultPath));
                }

                KeyValueStore keyValueStore = KeyValueStore.getInstance(context);
                // Unlike the hide methods, which store their own record list, this stores
                // allItems, so after each item the album's cache holds the records still hidden.
                keyValueStore.put(albumName, allItems);
                EncryptionTracker.getInstance().notifyPagerChanged(albumName);
                // Checked once the item is done, so a finished decrypt also drops its record.
                if (!AppSettings.isTaskActive()) {
                    AppSettings.setStopRequested(true);
                    EncryptionNotifier.getInstance().notifyCancelled();
                    return allItems;
                }
            }
        } catch (IllegalStateException e) {
            restoreVaultItem(context, vault);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        AppSettings.setBusy(false);
        // Also reached after a caught exception, so busy is cleared and the finish notice is sent
        // either way.
        EncryptionNotifier.getInstance().notifyRestoreFinished();
        return allItems;
    }

    /**
     * Decrypts each existing vault file back to vault.path, then deletes its row and vault file.
     * It touches no list or cache, sets no busy flag and sends no notification.
     */
    public static void deleteVaultItems(Context context, ArrayList<MediaRecord> items) {
        if (items == null) return;
        if (TextUtils.isEmpty(AppSettings.getStoragePath())) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return;
        }

        CryptoManager cryptoManager = CryptoManager.getInstance();

        DatabaseHelper databaseHelper = App.getDatabaseHelper(context);
        SQLiteDatabase database = App.getDatabase(context);

        if (databaseHelper == null || database == null) {
            return;
        }

        MediaRecord vault = null;
        try {
            Iterator<MediaRecord> it = items.iterator();
            while (it.hasNext()) {
                boolean success = true;
                vault = it.next();
                if (new File(vault.vaultPath).exists()) {
                    success = cryptoManager.decryptFile(context, vault.vaultPath, vault.path,
                            1, 1, "", null);
                }

                if (success) {
                    databaseHelper.deleteRecord(database, "table_vault", vault);
                    cryptoManager.deleteFile(new File(vault.vaultPath));
                }
            }
        } catch (IllegalStateException e) {
            // Re-hides only the current record; the remaining ones are skipped.
            restoreVaultItem(context, vault);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undo for a restore: copies vault.path back to vault.vaultPath through transferFile with no
     * listener and leaves the database row as it is. A null vault throws, and the catch logs it.
     */
    private static void restoreVaultItem(Context context, MediaRecord vault) {
        try {
            CryptoManager cryptoManager = CryptoManager.getInstance();
            cryptoManager.transferFile(context, vault.path, vault.vaultPath, null,
                    0, 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers existing files as vault records in the main album without copying or encrypting
     * anything. Each given path becomes the record's vault path, and a path built under History/
     * becomes its original path. Width and height are fixed at 480 by 800.
     */
    public static void importHistoryFiles(Context context, ArrayList<String> items, IndexListener listener) {
        if (items == null) return;
        String storagePath = AppSettings.getStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return;
        }

        String historyPath = null;
        DatabaseHelper databaseHelper = null;
        SQLiteDatabase database = null;

        try {
            historyPath = storagePath + "History/";
            databaseHelper = App.getDatabaseHelper(context);
            database = App.getDatabase(context);
            // A null helper or database throws here and is caught below, so nothing is imported.
            if (!databaseHelper.tableExists(database, "table_vault")) {
                databaseHelper.createTable(database, "table_vault");
            }

            for (int i = 0; i < items.size(); i++) {
                String path = items.get(i);
                String name = new File(path).getName();
                String type;
                String encryptPath = historyPath + name;
                // Type comes from the file name, matched case-sensitively, with video checked
                // before gif, e.g. abcvideo gives History/abcvideo.mp4 and anything else gets
                // .jpg.
                if (name.contains("video")) {
                    type = "video";
                    encryptPath += ".mp4";
                } else if (name.contains("gif")) {
                    type = "gif";
                    encryptPath += ".gif";
                } else {
                    type = "picture";
                    encryptPath += ".jpg";
                }
                MediaRecord vaultItem = new MediaRecord(encryptPath, historyPath, 480, 800,
                        path, type, System.currentTimeMillis(), "0", "main");
                databaseHelper.insertRecord(database, "table_vault", vaultItem);
                if (listener != null) {
                    listener.onItemDone(i);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
