/*
 * Shows a list of ActionItem icons as padded ImageViews built in code rather than inflated from a
 * layout. The 5 dp padding is converted to pixels once, in the constructor, and every row reuses
 * it. A recycled view is cast back to ImageView and only its image resource is replaced.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Telnorex.model.ActionItem;

import java.util.List;

public class ItemMetroAdapter extends BaseAdapter {

	private final Context context;
	private final List<ActionItem> mListMetro;
	private final int paddingPx;

	public ItemMetroAdapter(Context context, List<ActionItem> items) {
		this.mListMetro = items;
		this.context = context;
		// On charge la valeur la marge.
		int padding_in_dp = 5;
		// Converts with the screen's display metrics, e.g. 5 dp at density 2.0 gives 10 px; the
		// int cast truncates any fraction.
		paddingPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding_in_dp,
				context.getResources().getDisplayMetrics());
	}

	public int getCount() {
		return mListMetro.size();
	}

	public ActionItem getItem(int position) {
		return mListMetro.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Lets the view adjust its bounds to keep the drawable's aspect ratio.
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			convertView = imageView;
		} else
			imageView = (ImageView) convertView;

		imageView.setImageResource(mListMetro.get(position).getIcon());
		
		return imageView;
	}
	
}
