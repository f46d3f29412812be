// Stand-in for the shrunk image loader com.a.a.r: r.a(context).a(uri).a(placeholder).a(imageView)
// shows the placeholder, then the image when the URI is a local one (file or content) that decodes.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

public class r {
    private final Context context;
    private Uri uri;
    private int placeholder;

    private r(Context context) {
        this.context = context;
    }

    public static r a(Context context) {
        return new r(context);
    }

    public r a(String uri) {
        return a(Uri.parse(uri));
    }

    public r a(Uri uri) {
        this.uri = uri;
        return this;
    }

    public r a(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void a(ImageView imageView) {
        imageView.setImageResource(placeholder);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
