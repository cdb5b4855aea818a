/*
 * Builds a fixed-size trash icon inside a padded frame pinned to the top centre of this layout,
 * and exposes both inner views to callers.
 */
package com.selrifen.v5.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;

/**
 * The trash that a dragged floating button is dropped on: its image at the top centre.
 */
public class TrashView extends FrameLayout {

    private final FrameLayout trashFrame;
    private final ImageView imageView;

    public TrashView(Activity activity) {
        super(activity);
        int size = Util.convertDPToPixels(activity, 56);
        // With 16dp on every side, the frame, which wraps its content, comes to 88dp square around
        // the 56dp image.
        int padding = Util.convertDPToPixels(activity, 16);
        imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.com_gamota_ic_trash);
        trashFrame = new FrameLayout(activity);
        trashFrame.setPadding(padding, padding, padding, padding);
        trashFrame.addView(imageView, new LayoutParams(size, size, Gravity.CENTER));
        addView(trashFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * These return the same views built in the constructor; nothing in this class changes them
     * afterwards.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public FrameLayout getTrashFrame() {
        return trashFrame;
    }
}
