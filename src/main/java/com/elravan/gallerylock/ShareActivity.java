package com.elravan.gallerylock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.smart.tools.gallerylock.R;

import java.util.ArrayList;

/**
 * Receives pictures and videos shared by other apps and moves them into the album "main",
 * counting them as they go; cancel stops after the current one.
 */
public class ShareActivity extends Activity {
    private final ShareTask task = new ShareTask();

    public static class ShareTask {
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
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        final ArrayList<MediaItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            MediaItem item = new MediaItem();
            item.path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            String type = getContentResolver().getType(uri);
            item.isVideo = String.valueOf(type == null ? intent.getType() : type).startsWith("video");
            item.isGif = item.path.toLowerCase().endsWith(".gif");
            item.dateAdded = System.currentTimeMillis();
            items.add(item);
        }
        final TextView progress = (TextView) findViewById(R.id.share_progress);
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
}
