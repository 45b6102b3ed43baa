/*
 * Does the same section flattening for a menu, with headers from header_menu, and adds selection
 * tracking across sections whose child adapters are MenuAdapters. setSelection takes a flat
 * position, maps it to one child index in one section, clears every other section and records that
 * item's name as the selected tag. setSelectionByTag finds the flat position of the item with a
 * given url and routes through setSelection. getItemMenu looks an item up by url without touching
 * the selection.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Telnorex.R;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionMenuAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;
	private List<Section> sections = new ArrayList<Section>();
	private final Context mContext;
	/**
	 * The last flat position passed to setSelection, stored as given even when it is a header or
	 * out of range.
	 */
	private int selection;
	/**
	 * Name of the selected menu item; it keeps its old value when a selection lands on a header or
	 * past the end.
	 */
	private String title;

	public SectionMenuAdapter(Context context, List<Section> sections) {
		this.mContext = context;
		this.sections = sections;
	}

	private View getHeaderView(String caption, View convertView) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.header_menu, null);

		// An empty caption collapses the header to 0 by 0 so no header shows. The else branch
		// restores full width and wrapped height because a recycled header may have been
		// collapsed.
		if(caption.equals(""))
			convertView.findViewById(R.id.selViewHeader).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		else 
			convertView.findViewById(R.id.selViewHeader).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView textView = convertView.findViewById(R.id.title);
		
		if (textView != null)
			textView.setText(caption);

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
			if (position < size)
				return section.getAdapter().getItem(position - 1);

			position -= size;
		}
		return null;
	}
	
	/**
	 * Scans children in section order and returns the first HideMenuItem whose url equals the
	 * argument, or null; local position 0 is skipped because a header holds no item.
	 */
	public HideMenuItem getItemMenu(String url) {
		for (Section section : sections) {
			int size = section.getAdapter().getCount() + 1;

			for (int position = 0; position < size; position++) {
				// position 0 is the section header
				if (position == 0)
					continue;

				// The instanceof check keeps the cast from failing on child adapters that hold
				// other item types.
				if ((section.getAdapter().getItem(position - 1) instanceof HideMenuItem)
						&& ((HideMenuItem) (section.getAdapter().getItem(position - 1))).getUrl().equals(url))
					return (HideMenuItem) (section.getAdapter().getItem(position - 1));
			}
		}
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
	
	public String getSelectedTag() {
		return title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Section section : sections) {
			// check if position inside this section
			if (position == 0)
				return getHeaderView(section.getDirection(), convertView);

			int size = section.getAdapter().getCount() + 1;

			if (position < size) {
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
	
	public void setSections(List<Section> sections) {
		this.sections = sections;

		// Swaps the list reference and redraws; the earlier MenuAdapters keep whatever selection
		// they had.
		notifyDataSetChanged();
	}
	
	public void setSelection(int i) {
		this.selection = i;
		for (Section section : sections) {
			int size = section.getAdapter().getCount() + 1;
			// Every child adapter must be a MenuAdapter or these casts fail. e.g. for sections of
			// 2 and 3 children (sizes 3 and 4), i = 5 clears the first, drops to 2 and selects
			// child 1 of the second; i = 3 lands on the second header, so both sections are
			// cleared.
			if (i <= 0) {
				((MenuAdapter)section.getAdapter()).setSelection(-1);
			} else if (i < size) {
				title = ((MenuAdapter) section.getAdapter()).getTitle(i - 1);
				((MenuAdapter)section.getAdapter()).setSelection(i - 1);
			} else {
				((MenuAdapter)section.getAdapter()).setSelection(-1);
			}
			// Shifts i into the next section's local range; once it turns negative every later
			// section is cleared.
			i = i - size;
		}
		notifyDataSetChanged();
	}
	
	public HideMenuItem setSelectionByTag(String tag) {
		// Counts flat positions including headers, so it matches the index that setSelection
		// expects.
		int i = 0;
		for (Section section : sections) {
			int size = section.getAdapter().getCount() + 1;

			for (int position = 0; position < size; position++) {
				// position 0 is the section header, it still counts in the flat index
				if (position != 0) {
					if ((section.getAdapter().getItem(position - 1) instanceof HideMenuItem)
							&& ((HideMenuItem) (section.getAdapter().getItem(position - 1))).getUrl().equals(tag)) {
						// setSelection already calls notifyDataSetChanged, so the list redraws
						// with the new highlight.
						setSelection(i);
						return (HideMenuItem) (section.getAdapter().getItem(position - 1));
					}
				}
					
				i++;
			}
		}
		// When no url matches, null is returned and the current selection is left unchanged.
		return null;
	}
}
