/*
 * Pages through a fixed array of ImageViews, one per page. Each view is added to the pager when
 * the pager asks for that page and removed when the page is dropped. The view itself serves as the
 * page key.
 */
package com.mirilia.meijia.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Banner 的 PagerAdapter，每页一张图片 */
public class ImagePagerAdapter extends PagerAdapter {
	private final ImageView[] imageViews;

	public ImagePagerAdapter(ImageView[] imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A plain identity check works because instantiateItem returns the view itself as the page
		// object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(imageViews[position]);
		return imageViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
