/*
 * Robolectric tests of VaultService's hide, restore, delete, recycle and history-import paths
 * against real files under the storage path, the table_vault table and the KeyValueStore albums.
 * The class registers itself with EncryptionNotifier before each test and records import states,
 * import finishes, export finishes and cancels in heard. Tests can therefore assert the exact
 * callback sequence a call produces. hideTwo is the common setup: it hides one picture through
 * hideItemsByPath and one video through hideItemsWithProgress, and later tests work on the
 * resulting main album. decrypted checks vault contents by decrypting to a cache file with
 * CryptoManager.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.observer.EncryptionNotifier;
import com.elravan.gallerylock.tool.observer.ProgressObserver;
import com.elravan.gallerylock.tool.vault.CryptoManager;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VaultServiceTest extends VaultTestBase implements ProgressObserver {
    /**
     * Each callback appends one entry here, and JUnit builds a new test instance per test, so the
     * list starts empty each time.
     */
    private final ArrayList<String> heard = new ArrayList<>();
    /**
     * Holds the last value passed to onProgress; total and name are ignored.
     */
    private double lastProgress;

    @Before
    public void listen() {
        EncryptionNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onProgress(int total, double progress, String name) {
        lastProgress = progress;
    }

    @Override
    public void onImportState(int state, String key) {
        heard.add("state " + state);
    }

    @Override
    public void onImportFinished(ArrayList<MediaItem> items) {
        heard.add("imported " + items.size());
    }

    @Override
    public void onExportFinished() {
        heard.add("exported");
    }

    @Override
    public void onOperationCancelled() {
        heard.add("cancelled");
    }

    /**
     * Converts files to MediaItems with MediaListActivity.toItem, keeping argument order.
     */
    static ArrayList<MediaItem> items(File... files) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (File file : files) items.add(MediaListActivity.toItem(file));
        return items;
    }

    /**
     * Returns all records in the table_vault database table, read through the app's database
     * helper.
     */
    ArrayList<MediaRecord> rows() {
        return App.getDatabaseHelper(app).queryRecords(App.getDatabase(app), "table_vault");
    }

    /**
     * Returns the album list that KeyValueStore keeps under key, such as main; the cast assumes
     * the list holds MediaRecords.
     */
    ArrayList<MediaRecord> album(String key) {
        return (ArrayList<MediaRecord>) KeyValueStore.getInstance(app).get(key);
    }

    /**
     * Decrypts a vault file into cache/check, asserts that decryption reported success, and
     * returns the plaintext bytes.
     */
    byte[] decrypted(String vaultPath) throws Exception {
        File out = new File(app.getCacheDir(), "check");
        assertTrue(CryptoManager.getInstance().decryptFile(app, vaultPath, out.getPath(), 0, 1, "", null));
        return Files.readAllBytes(out.toPath());
    }

    /** Hides a.jpg (by path) and b.mp4 (with progress) into "main", returning their records. */
    ArrayList<MediaRecord> hideTwo() throws Exception {
        File a = storageFile("DCIM/a.jpg", "picture a");
        File b = storageFile("DCIM/b.mp4", "video b");
        ArrayList<MediaItem> all = items(a, b);
        // A one-element array lets the lambda store the last progress value, which must reach 1.0
        // once the single item is done.
        double[] progress = new double[1];
        VaultService.hideItemsByPath(app, all, items(a), "main", p -> progress[0] = p, 1);
        // Both calls remove the hidden item from all, so the list ends empty.
        VaultService.hideItemsWithProgress(app, all, items(b), "main", null, 1);
        assertEquals(1.0, progress[0], 0);
        assertTrue(all.isEmpty());
        return album("main");
    }

    @Test
    public void hidingEncryptsIntoTheVault() throws Exception {
        ArrayList<MediaRecord> main = hideTwo();
        // The album lists the later-hidden video first, while database row 0 equals the picture
        // record.
        assertEquals(Arrays.asList("video", "picture"), Arrays.asList(main.get(0).type, main.get(1).type));
        assertEquals(main.get(1), rows().get(0));
        String vaultPath = main.get(1).vaultPath;
        assertTrue(vaultPath.startsWith(AppSettings.getStoragePath() + "picture/.safeBox/"));
        assertFalse(Arrays.equals("picture a".getBytes(), Files.readAllBytes(new File(vaultPath).toPath())));
        // Clearing preferences before decrypting shows that decryption does not depend on values
        // stored there.
        AppSettings.getPreferences(app).edit().clear().commit();
        assertArrayEquals("picture a".getBytes(), decrypted(vaultPath));
        // Hiding leaves the source file in place.
        assertTrue(new File(main.get(1).path).exists());
        // Each hide reports one import of one item, and the work ends with finish pending set and
        // the task no longer active.
        assertEquals(Arrays.asList("imported 1", "imported 1"), heard);
        assertEquals(1.0, lastProgress, 0);
        assertTrue(AppSettings.isFinishPending());
        assertFalse(AppSettings.isTaskActive());
    }

    @Test
    public void cancelStopsAfterTheCurrentItem() throws Exception {
        // Hides two items with a last argument of 2. The listener clears the busy flag on every
        // progress call, which the service reports as a cancel.
        ArrayList<MediaItem> two = items(storageFile("a.jpg", "a"), storageFile("b.jpg", "b"));
        ArrayList<Double> progress = new ArrayList<>();
        VaultService.ProgressListener cancel = p -> {
            progress.add(p);
            AppSettings.setBusy(false);
        };
        VaultService.hideItemsByPath(app, new ArrayList<>(two), two, "main", cancel, 2);
        assertEquals(Arrays.asList("cancelled"), heard);
        // Progress still reaches 1.0 and only the first item gets a row, so the cancel takes
        // effect after the current item rather than mid-file.
        assertEquals(1.0, java.util.Collections.max(progress), 0);
        ArrayList<MediaRecord> rows = rows();
        assertEquals(Arrays.asList(two.get(0).path), rows.stream().map(r -> r.path).collect(Collectors.toList()));
        // Restoring with the same listener also ends in cancelled. The single row is still
        // restored and its vault file removed before the cancel applies.
        VaultService.restoreVaultItemsWithProgress(app, rows, new ArrayList<>(rows), cancel, "main");
        assertEquals(Arrays.asList("cancelled", "cancelled"), heard);
        assertTrue(rows().isEmpty());
        assertEquals(0, new File(AppSettings.getStoragePath() + "picture/.safeBox").list().length);
    }

    @Test
    public void noItemsOrNoStorageEndsAtState0() throws Exception {
        // Five empty or unavailable cases each produce a fixed event. A null selection gives state
        // 0, and empty selections give imported 0 from each hide method. An empty restore gives
        // exported, and removed storage gives state 0 again.
        VaultService.hideItemsWithProgress(app, new ArrayList<>(), null, "main", null, 0);
        VaultService.hideItemsWithProgress(app, new ArrayList<>(), new ArrayList<>(), "main", null, 0);
        VaultService.hideItemsByPath(app, new ArrayList<>(), new ArrayList<>(), "main", null, 0);
        VaultService.restoreVaultItemsWithProgress(app, new ArrayList<>(), new ArrayList<>(), null, "main");
        // None of these calls leaves the task flagged active.
        assertFalse(AppSettings.isTaskActive());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        VaultService.hideItemsByPath(app, new ArrayList<>(), new ArrayList<>(), "main", null, 0);
        assertEquals(Arrays.asList("state 0", "imported 0", "imported 0", "exported", "state 0"), heard);
        assertFalse(AppSettings.isTaskActive());
    }

    @Test
    public void sharedMediaMovesInAndExportsToStorage() throws Exception {
        // The content URI is registered with the shadow content resolver, so reading it yields
        // lake; the other three are file URIs under Download.
        Uri lake = Uri.parse("content://com.example.files/shared/lake.jpg");
        shadowOf(app.getContentResolver()).registerInputStream(lake, new ByteArrayInputStream("lake".getBytes()));
        File a = storageFile("Download/a.png", "a");
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(storageFile("Download/b.mp4", "b")),
                Uri.fromFile(storageFile("Download/c.gif", "c")), lake));
        ShareActivity share = start(ShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // waitUntil runs the looper until ShareActivity finishes, and the progress text must then
        // read 4/4.
        waitUntil(share::isFinishing);
        assertEquals("4/4", ((TextView) share.findViewById(R.id.share_progress)).getText().toString());
        ArrayList<MediaRecord> rows = rows();
        // Types follow the extensions in order: png picture, mp4 video, gif gif, and the content
        // URI's jpg picture. The video row's album is main.
        assertEquals(Arrays.asList("picture", "video", "gif", "picture"), rows.stream().map(r -> r.type).collect(Collectors.toList()));
        assertEquals("main", rows.get(1).albumKey);
        // The content-URI item restores into the Share folder under picture, and that file must
        // not exist before the restore.
        File copy = new File(AppSettings.getStoragePath() + "picture/Share/lake.jpg");
        assertFalse(copy.exists());
        VaultService.restoreVaultItemsWithProgress(app, new ArrayList<>(rows), rows, null, "main");
        assertEquals("lake", new String(Files.readAllBytes(copy.toPath())));
        // A ShareTask cancelled before use makes moveToVault add no rows.
        ShareActivity.ShareTask cancelled = new ShareActivity.ShareTask();
        cancelled.cancel();
        VaultService.moveToVault(app, items(a), "main", cancelled, null);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void deleteSourceFilesDeletesTheOriginals() throws Exception {
        File a = storageFile("a.jpg", "a");
        // With a null last argument, the original file is still deleted.
        VaultService.deleteSourceFiles(app, items(a), null);
        assertFalse(a.exists());
    }

    @Test
    public void exportDecryptsBackToTheOriginalPath() throws Exception {
        ArrayList<MediaRecord> main = hideTwo();
        File original = new File(main.get(1).path);
        File vaultFile = new File(main.get(1).vaultPath);
        // Deleting the original first shows that restore recreates it from the vault copy.
        original.delete();
        // Restores only the picture at index 1. The returned list holds what remains, and it must
        // match both the album and the database.
        ArrayList<MediaRecord> left = VaultService.restoreVaultItemsWithProgress(app, main,
                new ArrayList<>(main.subList(1, 2)), null, "main");
        assertEquals("picture a", new String(Files.readAllBytes(original.toPath())));
        assertEquals(1, left.size());
        assertEquals(left, album("main"));
        assertEquals(left, rows());
        assertTrue(heard.contains("exported"));
        // The restored item's vault file is removed, while the remaining video's vault file stays.
        assertFalse(vaultFile.exists());
        assertTrue(new File(left.get(0).vaultPath).exists());
    }

    @Test
    public void recycleBinTakesTheFileOrUndoesItsRow() throws Exception {
        ArrayList<MediaRecord> main = hideTwo();
        // Overwrites the video's vault file with plain bytes so its decryption fails. The video
        // then stays in the returned list and the database, while the picture moves to the recycle
        // bin.
        new File(main.get(0).vaultPath).delete();
        Files.write(new File(main.get(0).vaultPath).toPath(), "not encrypted".getBytes());
        ArrayList<MediaRecord> left = VaultService.decryptVaultItems(app, new ArrayList<>(main), main);
        assertEquals(Arrays.asList(main.get(0)), left);
        assertEquals(left, rows());
        assertFalse(new File(main.get(1).vaultPath).exists());
        assertTrue(new File(main.get(0).vaultPath).exists());
        // The recycle database must hold one row carrying the picture's old vault path.
        // files/recycle must hold one regular file with the decrypted picture bytes.
        SQLiteDatabase bin = SQLiteDatabase.openDatabase(app.getDatabasePath("recycle.db").getPath(), null, 0);
        try (Cursor rows = bin.rawQuery("SELECT path FROM recycle", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(main.get(1).vaultPath, rows.getString(0));
            assertEquals(1, rows.getCount());
        }
        try (Stream<Path> files = Files.walk(new File(app.getFilesDir(), "recycle").toPath())) {
            List<Path> kept = files.filter(Files::isRegularFile).collect(Collectors.toList());
            assertEquals(1, kept.size());
            assertArrayEquals("picture a".getBytes(), Files.readAllBytes(kept.get(0)));
        }
    }

    @Test
    public void deleteVaultItemsPutsFilesBack() throws Exception {
        ArrayList<MediaRecord> main = hideTwo();
        // Deleting the video's original shows that deleteVaultItems writes the decrypted file back
        // before dropping every row and vault file.
        new File(main.get(0).path).delete();
        VaultService.deleteVaultItems(app, main);
        assertEquals("video b", new String(Files.readAllBytes(new File(main.get(0).path).toPath())));
        assertTrue(rows().isEmpty());
        assertEquals(0, new File(AppSettings.getStoragePath() + "picture/.safeBox").list().length);
    }

    @Test
    public void historyFilesGetRowsOnly() throws Exception {
        // Three paths with no extension. For these names, the rows get types video, gif and
        // picture, with .mp4 and .jpg names under History, and vaultPath keeps the source path.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/x/clip_video_1", "/x/anim_gif", "/x/photo"));
        ArrayList<Integer> done = new ArrayList<>();
        // The callback receives each index in order: 0, 1, 2.
        VaultService.importHistoryFiles(app, paths, done::add);
        assertEquals(Arrays.asList(0, 1, 2), done);
        String history = AppSettings.getStoragePath() + "History/";
        ArrayList<MediaRecord> rows = rows();
        assertEquals(history + "clip_video_1.mp4", rows.get(0).path);
        assertEquals("/x/clip_video_1", rows.get(0).vaultPath);
        assertEquals(Arrays.asList("video", "gif", "picture"), Arrays.asList(rows.get(0).type, rows.get(1).type, rows.get(2).type));
        assertEquals(history + "photo.jpg", rows.get(2).path);
    }
}
