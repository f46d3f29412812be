/*
 * Scans storage the way MediaListActivity does and hashes each picture's full contents with MD5,
 * grouping paths by digest in scan order. Groups of two or more are shown as blocks of paths. All
 * but the first path of each group are collected for the delete button, which removes them through
 * CryptoManager and resets the text.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.vault.CryptoManager;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups the pictures on storage that are copies of each other (the same bytes) and deletes the
 * extra copies, keeping the first of each group.
 */
public class SimilarActivity extends Activity {
    /**
     * Paths to delete: every group member after the first.
     */
    private final ArrayList<String> extras = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_similar);
        ArrayList<MediaItem> items = new ArrayList<>();
        MediaListActivity.scan(new File(AppSettings.getStoragePath()), items);
        LinkedHashMap<String, ArrayList<String>> groups = new LinkedHashMap<>();
        for (MediaItem item : items) {
            // Videos are never hashed or grouped.
            if (item.isVideo) continue;
            try {
                // Reads the whole file into memory; a file that cannot be read is logged and left
                // out of every group.
                byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(item.path).toPath()));
                // The hex digest is the group key; leading zeros drop out the same way for equal
                // digests, so equal files still match.
                String hash = new BigInteger(1, digest).toString(16);
                if (!groups.containsKey(hash)) groups.put(hash, new ArrayList<String>());
                groups.get(hash).add(item.path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder text = new StringBuilder();
        for (ArrayList<String> group : groups.values()) {
            // A group of one has no copies and is neither shown nor deleted.
            if (group.size() < 2) continue;
            text.append(android.text.TextUtils.join("\n", group)).append("\n\n");
            // A group [a, b, c] keeps a and queues b and c.
            extras.addAll(group.subList(1, group.size()));
        }
        ((TextView) findViewById(R.id.similar_groups)).setText(extras.isEmpty() ? getString(R.string.noSimilar) : text);
        findViewById(R.id.similar_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String path : extras) {
                    CryptoManager.getInstance().deleteFile(SimilarActivity.this, path);
                }
                // Cleared so that a second press deletes nothing more.
                extras.clear();
                ((TextView) findViewById(R.id.similar_groups)).setText(R.string.noSimilar);
            }
        });
    }
}
