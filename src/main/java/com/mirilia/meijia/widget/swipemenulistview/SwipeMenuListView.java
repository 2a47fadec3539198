/*
 * Wraps the caller's adapter so that each row becomes a MenuRow, which holds the content plus a
 * strip of buttons to its right, and moves the touched row horizontally from onTouchEvent. A touch
 * down picks the row under the finger and closes any other open row. A mostly horizontal move past
 * the touch slop becomes a swipe that scrolls that row. The release snaps the row fully open or
 * fully closed. Only one row is remembered as open, in openRow, and it is closed the next time
 * another row is touched.
 */
package com.mirilia.meijia.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 左滑显示菜单的ListView：一行向左拖动，其右侧露出菜单项；点击菜单项回调行的位置和菜单项的序号，回调返回false时菜单关闭
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    /**
     * The point where the current gesture began, in list coordinates; every move is measured from
     * here.
     */
    private float downX, downY;
    /**
     * The touched row's scroll offset at touch down. A swipe on a row that is already open
     * continues from its open position instead of jumping back to 0.
     */
    private int startScroll;
    /**
     * True once the gesture has been claimed as a swipe. Until then, events go on to ListView for
     * clicks and scrolling.
     */
    private boolean swiping;
    /**
     * touchedRow is null when the touch misses every row or lands on a header or footer. openRow
     * is the row the last release left open.
     */
    private MenuRow touchedRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows belong to the previous adapter, so the remembered open row is dropped.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. A touch below the last row gives -1,
                // getChildAt returns null for that, and touchedRow becomes null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
                // Another open row is closed at once on touch down, before it is known whether
                // this gesture will become a swipe.
                if (openRow != null && openRow != touchedRow) {
                    openRow.swipeTo(0);
                }
                startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only when horizontal travel is larger than the slop and also
                // larger than vertical travel. With a slop of 8, a move of dx -12 and dy 5 starts
                // a swipe; dx -12 with dy 20 is left to list scrolling.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // 列表自身不再把这次触摸当作点击或滚动
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left gives a negative dx, so the scroll offset grows. A start of 0
                    // with dx -60 asks for 60, which swipeTo clamps to the menu width.
                    touchedRow.swipeTo(startScroll - (int) dx);
                    // The move is consumed so that ListView does not scroll vertically while the
                    // row slides.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a swipe, the up or cancel event is consumed here and not passed on to
                // ListView.
                if (swiping) {
                    swiping = false;
                    // A row that is more than half revealed opens fully. With a 200 px menu, a
                    // scroll of 101 opens the row and a scroll of 100 closes it.
                    boolean open = touchedRow.getScrollX() > touchedRow.menuWidth / 2;
                    touchedRow.swipeTo(open ? touchedRow.menuWidth : 0);
                    openRow = open ? touchedRow : null;
                    return true;
                }
                break;
        }
        // Events from gestures that never became a swipe keep ListView's normal click and scroll
        // handling.
        return super.onTouchEvent(ev);
    }

    /** 把每一行包进带菜单的MenuRow */
    private class MenuAdapter extends BaseAdapter {
        /**
         * The caller's adapter; the count, items and ids come straight from it.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's change notifications, so the list refreshes when the
            // caller notifies its own adapter.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every recycled view is a MenuRow, because this adapter creates every row the list
            // shows.
            MenuRow row = (MenuRow) convertView;
            // The inner adapter gets the old content view to reuse. If it returns that same view,
            // the row and its menu are kept. Otherwise a new row with a freshly created menu is
            // built around the returned view.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            // A recycled row may still be scrolled open from its previous position, so each bound
            // row starts closed.
            row.swipeTo(0);
            return row;
        }
    }

    /** 一行：内容占满宽度，菜单排在其右侧，向左滚动时露出 */
    private class MenuRow extends ViewGroup {
        private final View content;
        private final LinearLayout menuView;
        /**
         * The sum of the item widths, added up in the constructor. It bounds the scroll and sets
         * the width of the menu strip.
         */
        private int menuWidth;

        MenuRow(View content, final SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            addView(content);
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // index is captured for each item, so the listener reports which button was
                // tapped.
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener's return value decides what happens to the menu: false
                        // closes the row, and true leaves it open. getPositionForView gives the
                        // row's current list position at tap time.
                        if (onMenuItemClickListener != null && !onMenuItemClickListener.onMenuItemClick(
                                getPositionForView(MenuRow.this), menu, index)) {
                            swipeTo(0);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        void swipeTo(int x) {
            // Clamps the offset to the range 0 to menuWidth. With a 150 px menu, 200 becomes 150
            // and -30 becomes 0.
            scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content takes the full width it is given and its own natural height. The menu
            // then gets exactly that height, so its buttons match the height of the row.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            // The menu is placed just past the right edge, outside the visible area, and comes
            // into view only when the row is scrolled left.
            menuView.layout(r - l, 0, r - l + menuWidth, b - t);
        }
    }
}
