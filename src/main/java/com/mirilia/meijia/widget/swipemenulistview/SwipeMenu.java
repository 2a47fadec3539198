/*
 * Collects one list row's menu items in insertion order, which is the order the row lays out its
 * buttons from left to right.
 */
package com.mirilia.meijia.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表一行的左滑菜单
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
