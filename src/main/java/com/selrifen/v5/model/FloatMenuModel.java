/*
 * An immutable menu item of four strings; FloatMenuGridAdapter shows the title as cell text and
 * the icon as image URL.
 */
package com.selrifen.v5.model;

/**
 * An item of the floating button's menu; the type routes the tap.
 */
public class FloatMenuModel {
    private final String type;
    private final String title;
    private final String link;
    private final String icon;

    /**
     * Values are kept as given; an empty or null icon shows no image.
     */
    public FloatMenuModel(String type, String title, String link, String icon) {
        this.type = type;
        this.title = title;
        this.link = link;
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
