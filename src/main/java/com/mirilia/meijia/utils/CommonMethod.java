/*
 * Two static UI helpers: a dp-to-pixel conversion, and a SimpleAdapter binder that loads image
 * URLs into ImageViews through BitmapUtils.
 */
package com.mirilia.meijia.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.BitmapUtils;

public class CommonMethod {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
		// example, 3 dp at density 1.5 gives 4.5, plus 0.5 is 5.0, which casts to 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 绑定到ImageView的值是图片URL，交给BitmapUtils显示；其余照常绑定 */
	public static void setViewBinder(SimpleAdapter adapter) {
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof String) {
					new BitmapUtils(view.getContext()).display((ImageView) view, (String) data);
					return true;
				}
				// Returning false hands text views, and image views given non-String data, back to
				// SimpleAdapter's own binding.
				return false;
			}
		});
	}
}
