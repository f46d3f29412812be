/*
 * Routes taps on the three vault buttons to one listener and shows or hides the add-album button
 * from a flag. The host inflates the layout, then sets the listener and the flag; a tap before a
 * listener is set does nothing.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.smart.tools.gallerylock.R;

/**
 * The vault's buttons (layout_operate): add album, import and camera, each handed to the listener.
 */
public class OperateView extends LinearLayout implements View.OnClickListener {
    private ButtonClickListener listener;
    private boolean showAddAlbum;

    public interface ButtonClickListener {
        void onAddAlbum();

        void onImport();

        void onCamera();
    }

    public OperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation ends, so the click wiring waits for this
        // callback instead of running in the constructor.
        findViewById(R.id.operate_add_album).setOnClickListener(this);
        findViewById(R.id.operate_import).setOnClickListener(this);
        findViewById(R.id.operate_camera).setOnClickListener(this);
    }

    public void setIsShouldShowAddAlbum(boolean show) {
        showAddAlbum = show;
        refresh();
    }

    public void setOnButtonClickEventListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the add-album button follows the flag; until setIsShouldShowAddAlbum or refresh runs,
     * it keeps the visibility the layout gives it.
     */
    public void refresh() {
        findViewById(R.id.operate_add_album).setVisibility(showAddAlbum ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        if (v.getId() == R.id.operate_add_album) {
            listener.onAddAlbum();
        } else if (v.getId() == R.id.operate_import) {
            listener.onImport();
        } else {
            listener.onCamera();
        }
    }
}
