/*
 * Opens the device camera with a live preview. On shutter it writes the JPEG bytes to a cache file
 * and hides it through VaultService into the album named by the "key" extra. The hide runs on a
 * new thread that deletes the cache file afterwards, while the activity finishes at once. The
 * activity registers with App so App.exit can finish it, and onDestroy releases the camera and
 * unregisters.
 */
package com.elravan.gallerylock.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.elravan.gallerylock.App;
import com.elravan.gallerylock.MediaListActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Takes a photo with the back camera and hides it into the album of the "key" extra; the photo
 * never stays outside the vault.
 */
public class CameraActivity extends Activity {
    /**
     * Stays null when opening fails; onDestroy checks for that before release.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camera);
        App.getInstance().register(this);
        try {
            // Camera.open() takes the first back-facing camera; a null result or a thrown error
            // lands in the catch, and the screen closes.
            camera = Camera.open();
            camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.camera_preview)).getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e("CameraActivity", "no camera", e);
            finish();
            return;
        }
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera taken) {
                        hidePhoto(data);
                    }
                });
            }
        });
    }

    private void hidePhoto(byte[] data) {
        // Named by the current time in milliseconds, so each shot gets its own file in the app
        // cache.
        final File photo = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (Exception e) {
            Log.e("CameraActivity", "photo not kept", e);
            return;
        }
        final ArrayList<MediaItem> items = new ArrayList<>();
        // The .jpg name makes toItem return a picture item, so the list holds no null.
        items.add(MediaListActivity.toItem(photo));
        final String key = getIntent().getStringExtra("key");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread with the application context, so the hide does not depend
                // on this activity, which is already finishing.
                VaultService.hideItemsWithProgress(getApplicationContext(), new ArrayList<MediaItem>(), items, key, null, 1);
                // The cache file is deleted once the hide call returns.
                photo.delete();
            }
        }).start();
        // Finishes without waiting for the thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera for other apps; skipped when opening failed.
        if (camera != null) camera.release();
        App.getInstance().unregister(this);
        super.onDestroy();
    }
}
