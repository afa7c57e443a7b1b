/*
 * Binds rows the way android.widget.SimpleAdapter does, except that a Bitmap value bound to an
 * ImageView is set on it directly.
 */
package com.evnozo.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter that also puts Bitmap values (the downloaded grid icons) into ImageViews.
 */
public class SimpleAdapter extends android.widget.SimpleAdapter {
	public SimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				// Returning false passes every other view/value pair, such as the drawable ids
				// ZIDManage puts in its rows, to the base class's own binding.
				return false;
			}
		});
	}
}
