/*
 * Flattens a list of Sections into one list. Each section contributes a header row followed by the
 * rows of its own adapter. Every positional method walks the sections in order and subtracts each
 * section's size (child count plus one) until the position falls inside one; local position 0 is
 * that section's header. Headers use the header_bus layout with "Direction " before the caption,
 * report view type 0 and are disabled. Child rows delegate to the section's adapter.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Telnorex.R;
import com.Telnorex.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

	/**
	 * Child rows report type 1, which is why getViewTypeCount returns 2.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	private List<Section> sections = new ArrayList<Section>();
	private final Context mContext;
	private int orientation;

	public SectionAdapter(Context context, List<Section> sections) {
		this(context, sections, -1);
	}

	public SectionAdapter(Context context, List<Section> sections, int orientation) {
		this.mContext = context;
		// The given list is kept by reference, so addSection also appends to the caller's list.
		this.sections = sections;
		this.orientation = orientation;
	}

	private View getHeaderView(String caption, View convertView) {
		// A list view reuses views by getItemViewType, so only a type 0 view should come back in
		// here as convertView.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.header_bus, null);

		TextView textView = convertView.findViewById(R.id.title);

		if (textView != null)
			textView.setText("Direction " + caption);

		return convertView;
	}

	public void addSection(String caption, Adapter adapter) {
		this.sections.add(new Section(caption, adapter));
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : sections) {
			// e.g. sections with 3 and 0 children give (3 + 1) + (0 + 1) = 5 rows.
			total += section.getAdapter().getCount() + 1; // add one for header
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			// check if position inside this section
			if (position == 0)
				return section;

			int size = section.getAdapter().getCount() + 1;
			// e.g. with sections of 3 and 2 children, position 5 skips the first (size 4), becomes
			// 1 in the second and returns that section's child 0.
			if (position < size)
				return section.getAdapter().getItem(position - 1);

			position -= size;
		}
		// Positions past the last section yield null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		for (Section section : sections) {
			// check if position inside this section
			if (position == 0)
				return TYPE_SECTION_HEADER;
			int size = section.getAdapter().getCount() + 1;

			if (position < size)
				return 1;
			// otherwise jump into next section
			position -= size;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Section section : sections) {
			// check if position inside this section
			if (position == 0)
				return getHeaderView(section.getDirection(), convertView);

			int size = section.getAdapter().getCount() + 1;

			if (position < size) {
				// The child adapter receives the recycled view unchanged, and child rows together
				// declare a single view type.
				return section.getAdapter().getView(position - 1, convertView, parent);
			}

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Section section : sections) {
			if (position == 0)
				return false;

			int size = section.getAdapter().getCount() + 1;

			if (position < size)
				return true;

			position -= size;

		}
		return false;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
