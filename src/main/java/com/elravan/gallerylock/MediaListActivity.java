/*
 * Walks the storage root recursively and picks out pictures and videos by file extension. It shows
 * their paths in a multiple-choice list and, on import, returns the checked items with result code
 * 3003. toItem and scan are static and also serve other screens that need the same filtering. List
 * positions match the items list one for one, and the import handler relies on that to map checked
 * positions back to MediaItems.
 */
package com.elravan.gallerylock;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pictures and videos on storage outside the vault. The import button returns result
 * 3003, when any are checked, with imPagerKey (the "key" extra), imList (all listed) and imSelectList (those checked).
 */
public class MediaListActivity extends ListActivity {
    /**
     * Filled once in onCreate; the adapter's names follow its order.
     */
    private final ArrayList<MediaItem> items = new ArrayList<>();

    /** The file as a picture or video, or null when it is neither. */
    public static MediaItem toItem(File file) {
        // Lower-casing makes the extension test ignore case, so "IMG.JPG" and "Clip.MP4" both
        // match.
        String name = file.getName().toLowerCase();
        boolean video = name.matches(".*\\.(mp4|3gp|mkv|webm|mov)");
        // The video test runs first; a name that matches neither pattern, such as "notes.txt",
        // gives null.
        if (!video && !name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) return null;
        MediaItem item = new MediaItem();
        item.path = file.getAbsolutePath();
        item.isVideo = video;
        item.isGif = name.endsWith(".gif");
        item.dateAdded = file.lastModified();
        // The key is the bare file name, so files of the same name in different folders share a
        // key.
        item.key = file.getName();
        return item;
    }

    /** Adds the pictures and videos under folder; hidden folders, the vault's among them, are skipped. */
    public static void scan(File folder, ArrayList<MediaItem> items) {
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder; that folder is skipped and the rest of
        // the scan goes on.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // A folder whose name starts with a dot is never entered, and neither is anything
                // below it.
                if (!file.getName().startsWith(".")) scan(file, items);
            } else {
                MediaItem item = toItem(file);
                if (item != null) items.add(item);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_media_list);
        scan(new File(AppSettings.getStoragePath()), items);
        ArrayList<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            names.add(item.path);
        }
        // Multiple choice lets several rows be checked; getCheckedItemPositions reads them back by
        // position.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.media_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MediaItem> selected = new ArrayList<>();
                SparseBooleanArray checked = getListView().getCheckedItemPositions();
                // Position i indexes items directly, because names was built from items in the
                // same order.
                for (int i = 0; i < items.size(); i++) {
                    if (checked.get(i)) selected.add(items.get(i));
                }
                // With nothing checked the screen closes without setResult, so the caller gets the
                // default cancelled result.
                if (selected.isEmpty()) {
                    finish();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("imPagerKey", getIntent().getStringExtra("key"));
                // The whole scanned list goes back along with the checked subset.
                data.putExtra("imList", items);
                data.putExtra("imSelectList", selected);
                setResult(3003, data);
                finish();
            }
        });
    }
}
