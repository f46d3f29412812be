/*
 * Opens the first front-facing camera, previews it into the given surface and takes one picture,
 * written as a timestamped JPEG to the .invader folder. startCamera does nothing while a camera is
 * held, so releaseCamera must run before another photo can be taken.
 */
package com.elravan.gallerylock.tool.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elravan.gallerylock.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Watches whoever opens the calculator: the front camera previews into a hidden surface and
 * keeps one photo in the intruders folder, which InvaderActivity shows.
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();
    private Camera camera;

    public static CameraManager getInstance() {
        return instance;
    }

    public static File getInvaderFolder() {
        return new File(AppSettings.getStoragePath() + "picture/.invader/");
    }

    public synchronized void startCamera(Context context, SurfaceHolder holder) {
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front camera is tried: the return below ends the loop after it whether it
        // opened or failed, and with no front camera nothing is opened.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
            try {
                camera = Camera.open(id);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // The picture is taken right after the preview starts; its bytes reach savePhoto
                // later through the callback, and the camera stays open afterwards.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera taken) {
                        savePhoto(data);
                    }
                });
            } catch (Exception e) {
                Log.e("CameraManager", "front camera failed", e);
                releaseCamera();
            }
            return;
        }
    }

    private void savePhoto(byte[] data) {
        File folder = getInvaderFolder();
        folder.mkdirs();
        // The millisecond timestamp in the name gives each shot its own file.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "invader_" + System.currentTimeMillis() + ".jpg"))) {
            out.write(data);
        } catch (Exception e) {
            Log.e("CameraManager", "photo not kept", e);
        }
    }

    public synchronized void releaseCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
