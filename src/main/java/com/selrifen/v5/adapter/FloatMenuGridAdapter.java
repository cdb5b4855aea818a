/*
 * Fills GridItemAdapter's cells from floating-menu items: the title becomes the cell text and the
 * icon URL the image.
 */
package com.selrifen.v5.adapter;

import android.content.Context;

import com.selrifen.v5.model.FloatMenuModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The floating button's menu: each item's title under its icon.
 */
public class FloatMenuGridAdapter extends GridItemAdapter<FloatMenuModel> {

    public FloatMenuGridAdapter(Context context, List<FloatMenuModel> menu, Picasso picasso) {
        super(context, menu, picasso);
    }

    @Override
    String getText(FloatMenuModel item) {
        return item.getTitle();
    }

    /**
     * An empty or null icon leaves the cell without an image instead of failing.
     */
    @Override
    String getImage(FloatMenuModel item) {
        return item.getIcon();
    }
}
