/*
 * An immutable package built by JsonUtil.parsePackages from package_id, name, amount and image;
 * PackagesGridAdapter shows name, amount and image.
 */
package com.selrifen.v5.model;

/**
 * A top-up package of the payment config.
 */
public class PackagesModel {
    private final String packageId;
    private final String name;
    /**
     * Text exactly as the config gives it, shown unformatted.
     */
    private final String amount;
    private final String image;

    public PackagesModel(String packageId, String name, String amount, String image) {
        this.packageId = packageId;
        this.name = name;
        this.amount = amount;
        this.image = image;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getImage() {
        return image;
    }
}
