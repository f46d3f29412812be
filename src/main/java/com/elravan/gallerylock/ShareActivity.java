/*
 * Collects the stream URIs of a single or multiple share intent, builds a MediaItem for each and
 * passes them to VaultService.moveToVault for album "main" on a background thread. File URIs are
 * used where they are. Any other URI first gets a path under the storage path's picture/Share
 * folder and is copied there, and those copies are deleted after the move. Progress comes back
 * through ShareProgressListener and is posted to the UI thread. The ShareTask that the cancel
 * button flags is passed into the move.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives pictures and videos shared by other apps and moves them into the album "main",
 * counting them as they go; cancel stops after the current one.
 */
public class ShareActivity extends Activity {
    private final ShareTask task = new ShareTask();

    public static class ShareTask {
        /**
         * volatile because the UI thread sets it and the worker thread reads it.
         */
        private volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public interface ShareProgressListener {
        void onItemDone(int index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share);
        Intent intent = getIntent();
        ArrayList<Uri> uris = new ArrayList<>();
        // A multiple share replaces the empty list with the intent's list; a single share adds its
        // one URI. With neither, no items are built and the screen shows 0/0.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        final ArrayList<MediaItem> items = new ArrayList<>();
        // The content URIs to copy to storage before they are hidden, by the copy's path.
        final HashMap<String, Uri> copies = new HashMap<>();
        for (Uri uri : uris) {
            MediaItem item = new MediaItem();
            if ("file".equals(uri.getScheme())) {
                item.path = uri.getPath();
            } else {
                // Only the target path is chosen now; the bytes are copied later on the worker
                // thread.
                item.path = copyPath(uri);
                copies.put(item.path, uri);
            }
            MediaItem named = MediaListActivity.toItem(new File(item.path));
            String type = getContentResolver().getType(uri);
            // When the resolver knows no MIME type, the extension decides: "clip.mp4" gives
            // "video". If both fail, the intent's own type is used.
            if (type == null && named != null) type = named.isVideo ? "video" : "image";
            // String.valueOf turns a missing type into "null", which does not start with "video",
            // so such an item counts as a picture.
            item.isVideo = String.valueOf(type == null ? intent.getType() : type).startsWith("video");
            item.isGif = item.path.toLowerCase().endsWith(".gif");
            // The time of the share is recorded, not the file's own date.
            item.dateAdded = System.currentTimeMillis();
            items.add(item);
        }
        final TextView progress = (TextView) findViewById(R.id.share_progress);
        // Starts at 0 of the total; finishing index i shows i+1, so index 2 of 5 shows 3/5.
        progress.setText("0/" + items.size());
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.cancel();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies are made before the move, so the copied paths exist on disk when the
                // vault reads them; a failed copy is only logged.
                for (Map.Entry<String, Uri> entry : copies.entrySet()) copy(entry.getValue(), entry.getKey());
                VaultService.moveToVault(getApplicationContext(), items, "main", task, new ShareProgressListener() {
                    @Override
                    public void onItemDone(final int index) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setText((index + 1) + "/" + items.size());
                            }
                        });
                    }
                });
                // Deletes only the temporary copies; file URIs are never in copies, so their files
                // are left alone.
                for (String path : copies.keySet()) new File(path).delete();
                // Runs whether or not the task was cancelled, so the toast and the finish always
                // come.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShareActivity.this, R.string.shareImported, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Where a content URI's file is copied to before it is hidden, so that its export lands on storage. */
    private String copyPath(Uri uri) {
        // The URI's last path segment is the fallback when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        // getName strips any folder part, so the copy lands directly in picture/Share. Two shares
        // with the same name get the same path and one map entry.
        return AppSettings.getStoragePath() + "picture/Share/" + new File(name).getName();
    }

    private void copy(Uri uri, String path) {
        // Creates picture/Share on first use.
        new File(path).getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // REPLACE_EXISTING lets a later copy overwrite an earlier file of the same name.
            Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
