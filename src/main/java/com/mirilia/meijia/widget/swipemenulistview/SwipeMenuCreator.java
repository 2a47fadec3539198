/*
 * Called once for each newly built row, to fill that row's empty menu.
 */
package com.mirilia.meijia.widget.swipemenulistview;

/**
 * 为每一行填充菜单项
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
