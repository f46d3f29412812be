/*
 * Shows one tab per album key and, below the tabs, the file names of the selected album's
 * MediaRecord list, loaded from KeyValueStore under that key. selectPage rebuilds the tabs and
 * reloads the list. A clicked position indexes records directly because the adapter is filled in
 * the same order. The action picked for an item runs on a new thread over copies of the list, so
 * later page switches don't change what it works on.
 */
package com.elravan.gallerylock.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravan.gallerylock.model.MediaRecord;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.observer.EncryptionNotifier;
import com.elravan.gallerylock.tool.observer.ImportObserverHub;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The albums: a tab per key and the selected album's items, the MediaRecord list kept under its
 * key. An item can be exported back to its place or moved to the recycle bin.
 */
public class AlbumPagerFragment extends Fragment {
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<MediaRecord> records = new ArrayList<>();
    private int current = 0;
    private LinearLayout tabs;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pager, container, false);
        tabs = (LinearLayout) view.findViewById(R.id.pager_tabs);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.pager_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                askAction(records.get(position));
            }
        });
        return view;
    }

    public void setPagerKeys(ArrayList<String> pagerKeys) {
        keys = pagerKeys;
        // Keeps the current tab while it still exists, else moves to the last one. With an empty
        // list, min(0, -1) gives -1, which selectPage raises to 0, and the records list then comes
        // out empty.
        selectPage(Math.min(current, keys.size() - 1));
    }

    public void insertPage(int index) {
        selectPage(index);
    }

    public void selectPage(int index) {
        current = Math.max(index, 0);
        // Before onCreateView the views don't exist, so only the index is stored; nothing is drawn
        // until selectPage runs again after the view is created.
        if (tabs == null) return;
        tabs.removeAllViews();
        for (int i = 0; i < keys.size(); i++) {
            final int page = i;
            TextView tab = new TextView(getActivity());
            tab.setText(keys.get(i));
            tab.setPadding(32, 24, 32, 24);
            tab.setTextColor(getResources().getColor(i == current ? R.color.accent : R.color.text, null));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPage(page);
                }
            });
            tabs.addView(tab);
        }
        // A key with no stored value, or an index past the end of keys, yields an empty list
        // rather than null, so the adapter and item clicks always have a list to read.
        Object stored = current < keys.size() ? KeyValueStore.getInstance(getActivity()).get(keys.get(current)) : null;
        records = stored == null ? new ArrayList<MediaRecord>() : (ArrayList<MediaRecord>) stored;
        adapter.clear();
        for (MediaRecord record : records) {
            adapter.add(new File(record.path).getName());
        }
    }

    private void askAction(final MediaRecord record) {
        final Context context = getActivity().getApplicationContext();
        final String key = keys.get(current);
        // all is a copy of the whole album and items holds only the picked record; both go to the
        // vault calls together with the key captured now.
        final ArrayList<MediaRecord> all = new ArrayList<>(records);
        final ArrayList<MediaRecord> items = new ArrayList<>();
        items.add(record);
        new AlertDialog.Builder(getActivity()).setItems(R.array.itemActions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // For the first action the state notice goes out on the UI thread before the
                // restore thread starts. Any other action calls decryptVaultItems, stores the list
                // it returns under the key and then notifies the recycle bin hub.
                if (which == 0) EncryptionNotifier.getInstance().notifyState(1, key);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (which == 0) {
                            VaultService.restoreVaultItemsWithProgress(context, all, items, null, key);
                        } else {
                            KeyValueStore.getInstance(context).put(key, VaultService.decryptVaultItems(context, all, items));
                            ImportObserverHub.getInstance().notifyRecycleBin();
                        }
                    }
                }).start();
            }
        }).show();
    }
}
