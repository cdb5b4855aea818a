/*
 * Base adapter for the SDK's grids: subclasses choose an item's text and image URL, and getView
 * inflates or reuses a cell, sets the text and has Picasso load the image into it.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells with an item's text under its image, the image loaded through Picasso.
 */
abstract class GridItemAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> items;
    private final Picasso picasso;

    GridItemAdapter(Context context, List<T> items, Picasso picasso) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.picasso = picasso;
    }

    abstract String getText(T item);

    abstract String getImage(T item);

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous item's text and image, so both are set again on
        // every call.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.com_gamota_item_grid, parent, false);
        T item = getItem(position);
        ((TextView) view.findViewById(R.id.com_gamota_item_text)).setText(getText(item));
        String image = getImage(item);
        // Picasso throws on an empty path, while null cancels any pending load into this recycled
        // ImageView, so an item without an image does not keep showing another item's.
        picasso.load(TextUtils.isEmpty(image) ? null : image)
                .into((ImageView) view.findViewById(R.id.com_gamota_item_image));
        return view;
    }
}
