/*
 * Shows the names from DriveHelper.listFiles in a plain list and returns the picked one, wrapped
 * in a DriveId, as the result extra response_drive_id.
 */
package com.elravan.gallerylock.googleDrive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.drive.DriveId;

/**
 * Lists the Drive's files; the one picked goes back as "response_drive_id".
 */
public class GoogleDriveDataListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, DriveHelper.listFiles()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The DriveId is built from the shown name itself, and finish follows at once so the
        // caller receives RESULT_OK.
        DriveId driveId = new DriveId((String) l.getItemAtPosition(position));
        setResult(RESULT_OK, new Intent().putExtra("response_drive_id", driveId));
        finish();
    }
}
