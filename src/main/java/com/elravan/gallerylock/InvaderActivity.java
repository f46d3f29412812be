/*
 * Lists the files of CameraManager's invader folder as full-width images in a vertical
 * LinearLayout, newest first by last-modified time. When the folder cannot be listed or holds no
 * files, only the empty notice is shown.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravan.gallerylock.tool.camera.CameraManager;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The photos the front camera took of whoever opened the calculator, newest first.
 */
public class InvaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invader);
        File[] photos = CameraManager.getInvaderFolder().listFiles();
        // listFiles gives null for a missing or unreadable folder; both that and an empty folder
        // show the notice and add no images.
        if (photos == null || photos.length == 0) {
            findViewById(R.id.invader_empty).setVisibility(View.VISIBLE);
            return;
        }
        Arrays.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b comes before a here, so the larger timestamp sorts first: 2000 comes before
                // 1000.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        LinearLayout list = (LinearLayout) findViewById(R.id.invader_list);
        for (File photo : photos) {
            ImageView image = new ImageView(this);
            // Each file is decoded at full size; a file that cannot be decoded gives null and
            // leaves an empty ImageView.
            image.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
            image.setContentDescription(photo.getName());
            image.setAdjustViewBounds(true);
            list.addView(image);
        }
    }
}
