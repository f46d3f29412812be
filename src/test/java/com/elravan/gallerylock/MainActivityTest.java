/*
 * Exercises the vault's main screen under Robolectric: album pages, first-launch recovery,
 * importing through the media list, camera shots, adding albums, restoring or binning items, the
 * rating and exit prompts, and a finish that arrives while the screen is paused. The helpers read
 * state off the view tree: tab order and colour for pages, the list adapter for items, and the
 * latest dialog from the shadows. Most tests hide files straight through VaultService, then open
 * the screen and wait for loading to end.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.client.b_2;
import com.elravan.gallerylock.camera.CameraActivity;
import com.elravan.gallerylock.dialog.LoadingDialog;
import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.observer.EncryptionNotifier;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivityTest extends VaultTestBase {

    MainActivity openVault() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Polling until the loading layout hides keeps the tests from reading the list before the
        // vault is loaded.
        waitUntil(() -> !shown(main.findViewById(R.id.layoutLoading)));
        return main;
    }

    static ArrayList<String> pages(MainActivity main) {
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.pager_tabs);
        ArrayList<String> pages = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) pages.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return pages;
    }

    static String selectedPage(MainActivity main) {
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.pager_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // The selected tab is the one drawn in the accent colour; null means no tab is.
            if (tab.getCurrentTextColor() == main.getColor(R.color.accent)) return tab.getText().toString();
        }
        return null;
    }

    static ListAdapter items(MainActivity main) {
        return ((ListView) main.findViewById(R.id.pager_list)).getAdapter();
    }

    /** Hides the files before a later (not the first) launch, which looks for no plain vault files. */
    void hideIntoVault(String album, File... files) {
        AppSettings.put(app, "recovery", 2);
        VaultService.hideItemsByPath(app, new ArrayList<>(), VaultServiceTest.items(files), album, null, files.length);
    }

    @Test
    public void openingShowsAPagePerAlbum() throws Exception {
        hideIntoVault("trips", storageFile("DCIM/a.jpg", "a"));
        MainActivity main = openVault();
        // The hidden album's page comes first, ahead of the four built-in pages, and is selected
        // on opening; tab 1 is then main, which holds nothing.
        assertEquals(Arrays.asList("trips", "main", "video", "important", "recycleBin"), pages(main));
        assertEquals("trips", selectedPage(main));
        assertEquals("a.jpg", items(main).getItem(0));
        ((TextView) ((LinearLayout) main.findViewById(R.id.pager_tabs)).getChildAt(1)).performClick();
        assertEquals("main", selectedPage(main));
        assertEquals(0, items(main).getCount());
    }

    @Test
    public void firstLaunchRecoversPlainVaultFiles() throws Exception {
        storageFile("picture/.safeBox/clip_video", "v");
        storageFile("picture/.safeBox/photo", "p");
        // Of four files under the vault folder only two are recovered: the progress reads "1/2"
        // and the list shows 2 items, so index.html and the file inside a subfolder are not
        // counted.
        storageFile("picture/.safeBox/index.html", "page");
        storageFile("picture/.safeBox/folder/inner", "x");
        MainActivity main = openVault();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
        assertEquals("1/2", ((TextView) loading.findViewById(R.id.progress_message)).getText().toString());
        assertEquals(app.getString(R.string.recovered), ShadowToast.getTextOfLatestToast());
        assertEquals(2, items(main).getCount());
        destroy(main);
        // A second open must not recover them again: the vault table still holds 2 rows.
        openVault();
        assertEquals(2, App.getDatabaseHelper(app).queryRecords(App.getDatabase(app), "table_vault").size());
    }

    MainActivity importOne(File file) throws Exception {
        MainActivity main = openVault();
        click(main, R.id.operate_import);
        // The import request carries the selected page's key, main, and the media list it opens
        // shows only the one storage file.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("main", request.getStringExtra("key"));
        MediaListActivity list = start(MediaListActivity.class, request);
        assertEquals(1, list.getListView().getCount());
        list.getListView().setItemChecked(0, true);
        click(list, R.id.media_import);
        // The list's result is handed back by hand with request code 1001 and result code 3003,
        // and the helper returns once the operation is running.
        main.onActivityResult(1001, 3003, shadowOf(list).getResultIntent());
        waitUntil(AppSettings::isTaskActive);
        return main;
    }

    @Test
    public void importHidesTheSelectionAndDeletesOriginalsOnYes() throws Exception {
        File photo = storageFile("DCIM/a.jpg", "a");
        MainActivity main = importOne(photo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Close appears only when the import reaches 100%; the original stays until the follow-up
        // question gets the positive button, and the test then waits for it to go.
        waitUntil(() -> shown(dialog.findViewById(R.id.import_close)));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.import_percent)).getText().toString());
        assertEquals("a.jpg", items(main).getItem(0));
        click(dialog, R.id.import_close);
        assertTrue(photo.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        waitUntil(() -> !photo.exists());
    }

    @Test
    public void importRunsInTheBackgroundUntilStopped() throws Exception {
        MainActivity main = importOne(storageFile("DCIM/a.jpg", "a"));
        click(ShadowDialog.getLatestDialog(), R.id.import_background);
        // Sending the import to the background shows the top bar with its stop button; stopping
        // reports the cancel and hides the bar while the one item stays recorded under main.
        assertTrue(shown(main.findViewById(R.id.main_top_lin)));
        assertTrue(shown(main.findViewById(R.id.main_top_destory)));
        click(main, R.id.main_top_destory);
        waitUntil(() -> app.getString(R.string.AlreadCancelOperation).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(main.findViewById(R.id.main_top_lin)));
        assertEquals(1, ((ArrayList<?>) KeyValueStore.getInstance(app).get("main")).size());
    }

    @Test
    public void cancellingTheImportSaysSo() throws Exception {
        MainActivity main = importOne(storageFile("DCIM/a.jpg", "a"));
        // Cancel in the dialog ends the task at once, with no wait, and leaves no top bar.
        click(ShadowDialog.getLatestDialog(), R.id.import_cancel);
        assertEquals(app.getString(R.string.AlreadCancelOperation), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isTaskActive());
        assertFalse(shown(main.findViewById(R.id.main_top_lin)));
    }

    /** The dialog on screen tells of the end: its message, a full bar and Close alone. */
    static void endsInADialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.import_message)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.import_progress)).getProgress());
        assertTrue(shown(dialog.findViewById(R.id.import_close)) && !shown(dialog.findViewById(R.id.import_cancel)));
        click(dialog, R.id.import_close);
    }

    @Test
    public void cameraPhotoLandsInMain() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A default CameraInfo faces back, so the camera screen gets a back camera.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = openVault();
        click(main, R.id.operate_camera);
        CameraActivity camera = (CameraActivity) startNext(main);
        assertEquals("main", camera.getIntent().getStringExtra("key"));
        click(camera, R.id.camera_shutter);
        waitUntil(() -> KeyValueStore.getInstance(app).get("main") != null);
        // The shot is stored under the key passed in, main, as a record of type picture, and the
        // share-imported dialog then ends it.
        assertEquals("picture", ((ArrayList<MediaRecord>) KeyValueStore.getInstance(app).get("main")).get(0).type);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        endsInADialog(app.getString(R.string.shareImported));
    }

    void addAlbum(MainActivity main, String name) {
        click(main, R.id.operate_add_album);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(name);
        click(dialog, R.id.dialog_ok);
    }

    @Test
    public void addAlbumPutsAPageBeforeTheRecycleBin() throws Exception {
        MainActivity main = openVault();
        // A blank name and the existing name main add nothing, the latter with the album-exists
        // toast; trips goes just before recycleBin, and the order survives a restart.
        addAlbum(main, " ");
        addAlbum(main, "trips");
        addAlbum(main, "main");
        assertEquals(app.getString(R.string.alumExist), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("main", "video", "important", "trips", "recycleBin"), pages(main));
        destroy(main);
        assertEquals(Arrays.asList("main", "video", "important", "trips", "recycleBin"), pages(openVault()));
    }

    @Test
    public void anItemGoesBackOrToTheRecycleBin() throws Exception {
        File a = storageFile("DCIM/a.jpg", "a");
        File b = storageFile("DCIM/b.jpg", "b");
        hideIntoVault("main", a, b, storageFile("DCIM/c.jpg", "c"));
        // Deleting a and b leaves them only in the vault, so each restore must bring its file
        // back.
        a.delete();
        b.delete();
        MainActivity main = openVault();
        ListAdapter items = items(main);
        ListView list = (ListView) main.findViewById(R.id.pager_list);
        for (File file : Arrays.asList(a, b)) {
            // The count is taken before the click so the wait can see it drop by one; option 0 of
            // the item dialog restores the file and ends in the export-success dialog.
            int count = items.getCount();
            for (int i = 0; i < count; i++) {
                // Items are found by name, not by position.
                if (items.getItem(i).equals(file.getName())) list.performItemClick(null, i, 0);
            }
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            waitUntil(() -> file.exists() && items.getCount() == count - 1);
            endsInADialog(app.getString(R.string.ExportSuccess));
        }
        list.performItemClick(null, 0, 0);
        // After two restores only c is left, at position 0; option 1 sends it to the recycle bin,
        // which selects that page and leaves the vault table empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> "recycleBin".equals(selectedPage(main)));
        assertTrue(App.getDatabaseHelper(app).queryRecords(App.getDatabase(app), "table_vault").isEmpty());
    }

    @Test
    public void secondStartAsksForARating() throws Exception {
        // The first open asks for nothing; the second offers a rating, and its positive button
        // stores praise as true and records a rate call on b_2.
        destroy(openVault());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        openVault();
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertEquals(true, AppSettings.get(app, "praise", false));
        assertTrue(b_2.calls.contains("rate"));
    }

    @Test
    public void backAsksBeforeClosingEveryScreen() throws Exception {
        MainActivity main = openVault();
        main.onBackPressed();
        // Back opens ExitActivity with a question: negative (-2) closes only that screen, positive
        // (-1) closes the main screen as well.
        ExitActivity exit = (ExitActivity) startNext(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
        idle();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        startNext(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEndWhileAwayPlaysOnReturn() throws Exception {
        MainActivity main = openVault();
        // The finish notice arrives while paused; on resume the animation and top bar show, and
        // the bar hides once the finish-pending flag clears.
        main.onPause();
        EncryptionNotifier.getInstance().notifyComplete(new ArrayList<>());
        main.onResume();
        assertTrue(shown(main.findViewById(R.id.main_top_lottie)));
        assertTrue(shown(main.findViewById(R.id.main_top_lin)));
        waitUntil(() -> !AppSettings.isFinishPending());
        assertFalse(shown(main.findViewById(R.id.main_top_lin)));
    }
}
