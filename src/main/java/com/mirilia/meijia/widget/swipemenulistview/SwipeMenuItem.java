/*
 * Holds one menu button's width, background and icon. The list view reads these when it builds a
 * row: each item becomes an image view, and the widths are added up to give the menu's total
 * width.
 */
package com.mirilia.meijia.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单中的一个按钮
 */
public class SwipeMenuItem {
    private final Context context;
    /**
     * Stays 0 unless set, so an item without a width adds nothing to the menu width.
     */
    private int width;
    private Drawable background;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int resId) {
        icon = context.getDrawable(resId);
    }

    int getWidth() {
        return width;
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getIcon() {
        return icon;
    }
}
