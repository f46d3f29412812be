/*
 * Robolectric tests for three tool screens: the upload server, the invader photo list and the
 * duplicate finder. The transfer test talks to the server screen over real HTTP on localhost. It
 * then checks that the uploaded file landed encrypted in the main album and that restoring writes
 * it under the storage path. The invader test creates photo files with chosen modification times
 * and reads the list order from content descriptions. The duplicate test seeds storage with equal
 * and differing files through storageFile and checks what the delete button leaves.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.server.HttpServerActivity;
import com.elravan.gallerylock.tool.AdHelper;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.camera.CameraManager;
import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class ToolScreensTest extends VaultTestBase {

    /**
     * Reads the whole response body as UTF-8 and closes the stream. getInputStream throws an
     * IOException when the connection fails, which the last step of the transfer test relies on.
     */
    static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void transferUploadsIntoMainUntilTheScreenCloses() throws Exception {
        HttpServerActivity server = start(HttpServerActivity.class, new Intent());
        String address = ((TextView) server.findViewById(R.id.server_address)).getText().toString();
        assertTrue(address.matches("http://[0-9.]+:[0-9]+"));
        // Keeps the port from the displayed address but swaps in localhost, so the request reaches
        // the server from inside the test JVM whatever interface address is shown.
        String local = "http://localhost:" + address.substring(address.lastIndexOf(':') + 1) + "/";
        // A plain GET must return a page containing multipart/form-data, meaning the upload form.
        assertTrue(read((HttpURLConnection) new URL(local).openConnection()).contains("multipart/form-data"));
        HttpURLConnection upload = (HttpURLConnection) new URL(local).openConnection();
        upload.setDoOutput(true);
        // The body below is one multipart part named file with boundary XyZ. Lines end in CRLF as
        // multipart requires, and the closing --XyZ-- ends the body.
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"beach.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\nsand\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("uploaded beach.jpg", read(upload));
        // The upload must add a record to the main album whose original path ends in beach.jpg and
        // whose vault file exists.
        ArrayList<MediaRecord> main = (ArrayList<MediaRecord>) KeyValueStore.getInstance(app).get("main");
        assertEquals("beach.jpg", new File(main.get(0).path).getName());
        assertTrue(new File(main.get(0).vaultPath).exists());
        File back = new File(main.get(0).path);
        // The record's original path lies under the storage path but holds no file yet; restoring
        // must write the uploaded bytes there.
        assertTrue(back.getPath().startsWith(AppSettings.getStoragePath()) && !back.exists());
        VaultService.restoreVaultItemsWithProgress(app, main, new ArrayList<>(main), null, "main");
        assertEquals("sand", new String(Files.readAllBytes(back.toPath())));
        // Once the server screen is destroyed, a new connection must fail with an IOException,
        // showing the server stops with the screen.
        destroy(server);
        try {
            read((HttpURLConnection) new URL(local).openConnection());
            fail("the server still answers");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void invadersShowNewestFirstAndClearTheAdTags() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Taps the invaders entry on a MainActivity without opening the drawer first, and that tap
        // alone must turn showAds off.
        SideMenuTest.tap(main, R.string.invaders);
        assertFalse(AdHelper.showAds);
        InvaderActivity none = (InvaderActivity) startNext(main);
        // With no invader photos, the empty view is shown.
        assertTrue(shown(none.findViewById(R.id.invader_empty)));
        // Resuming main afterwards must keep both ad tag views hidden.
        main.onResume();
        assertFalse(shown(main.findViewById(R.id.PictureTag)));
        assertFalse(shown(main.findViewById(R.id.photoTag)));
        File folder = CameraManager.getInvaderFolder();
        folder.mkdirs();
        new File(folder, "old.jpg").createNewFile();
        new File(folder, "new.jpg").createNewFile();
        // Sets old.jpg's modification time to 1000 ms after the epoch. This makes it older than
        // new.jpg, which keeps the current time.
        new File(folder, "old.jpg").setLastModified(1000);
        LinearLayout photos = (LinearLayout) start(InvaderActivity.class, new Intent()).findViewById(R.id.invader_list);
        // Photo entries start at child index 1, and newest-first order puts new.jpg before
        // old.jpg.
        assertEquals("new.jpg", photos.getChildAt(1).getContentDescription());
        assertEquals("old.jpg", photos.getChildAt(2).getContentDescription());
    }

    @Test
    public void similarDeletesTheExtraCopies() throws Exception {
        // a.jpg and b.jpg hold equal bytes in different folders, while c.jpg differs.
        File first = storageFile("DCIM/a.jpg", "same bytes");
        File copy = storageFile("Pictures/b.jpg", "same bytes");
        File other = storageFile("DCIM/c.jpg", "other bytes");
        SimilarActivity similar = start(SimilarActivity.class, new Intent());
        String groups = ((TextView) similar.findViewById(R.id.similar_groups)).getText().toString();
        // The group text must list both duplicate paths and leave out the unique file.
        assertTrue(groups.contains(first.getPath()) && groups.contains(copy.getPath()));
        assertFalse(groups.contains(other.getPath()));
        click(similar, R.id.similar_delete);
        // Delete must keep exactly one of the pair, either one, and leave the unique file alone.
        assertTrue(first.exists() != copy.exists());
        assertTrue(other.exists());
    }
}
