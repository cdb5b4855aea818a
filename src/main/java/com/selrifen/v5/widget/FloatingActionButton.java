/*
 * Wraps a given view in a FrameLayout at a fixed square size, built directly or through Builder.
 */
package com.selrifen.v5.widget;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.selrifen.v5.commons.Util;

/**
 * The floating button's window content: the button view at the small (40dp) or normal (56dp) size.
 */
public class FloatingActionButton extends FrameLayout {

    public FloatingActionButton(Activity activity, View contentView, boolean useSmallSize) {
        super(activity);
        // The dp size is turned into pixels for this activity, and the content view is forced to
        // that square whatever its own layout asks for.
        int size = Util.convertDPToPixels(activity, useSmallSize ? 40 : 56);
        addView(contentView, new FrameLayout.LayoutParams(size, size));
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;
        private boolean useSmallSize;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView, boolean useSmallSize) {
            this.contentView = contentView;
            this.useSmallSize = useSmallSize;
            return this;
        }

        /**
         * Without setContentView, the builder passes a null view and the normal 56dp size.
         */
        public FloatingActionButton build() {
            return new FloatingActionButton(activity, contentView, useSmallSize);
        }
    }
}
