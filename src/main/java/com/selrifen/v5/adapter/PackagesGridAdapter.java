/*
 * Shows top-up packages in the grid as two lines of text, name then amount, above the package
 * image.
 */
package com.selrifen.v5.adapter;

import android.content.Context;

import com.selrifen.v5.model.PackagesModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The top-up packages: name and price under the package image.
 */
public class PackagesGridAdapter extends GridItemAdapter<PackagesModel> {

    public PackagesGridAdapter(Context context, List<PackagesModel> packages, Picasso picasso) {
        super(context, packages, picasso);
    }

    @Override
    String getText(PackagesModel item) {
        // For example, name "Gold" and amount "100" give "Gold\n100".
        return item.getName() + "\n" + item.getAmount();
    }

    @Override
    String getImage(PackagesModel item) {
        return item.getImage();
    }
}
