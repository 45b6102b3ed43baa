package com.Telnorex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Telnorex.R;
import com.Telnorex.model.HideMenuItem;
import com.Telnorex.wrapper.HideMenuWrapper;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<HideMenuItem> mListItems;
	private final Context mContext;
	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private int selection = -1;
	private HideMenuWrapper wrapperData = null;

	public MenuAdapter(Context context, List<HideMenuItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.mListItems = items;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.mListItems.size();
	}

	@Override
	public HideMenuItem getItem(int i) {
		return mListItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Gives the name of the item at i without a cast; SectionMenuAdapter records it as the
	 * selected title.
	 */
	public String getTitle(int i) {
		HideMenuItem item = mListItems.get(i);
		return item.getNom();
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		if (vi == null) {
			vi = inflater.inflate(R.layout.item_menu, null);
			wrapperData = new HideMenuWrapper(vi);
			vi.setTag(wrapperData);
		} else
			wrapperData = (HideMenuWrapper) vi.getTag();

		HideMenuItem hideMenuItem = mListItems.get(position);

		// The selected flag is set on every bind, so a recycled row that was selected earlier is
		// cleared.
		wrapperData.getSelView().setSelected(selection == position);
		wrapperData.getMNom().setText(hideMenuItem.getNom());
		// Each item's url must be non-null for this equals call. Both branches set the background
		// and the text color, so a recycled row never keeps the velib style.
		if (hideMenuItem.getUrl().equals("telnorex://velib")) {
			wrapperData.getSelView().setBackgroundResource(R.drawable.btn_velib);
			wrapperData.getMNom().setTextColor(Color.WHITE);
		} else {
			wrapperData.getSelView().setBackgroundResource(R.drawable.background_menu_item);
			wrapperData.getMNom().setTextColor(mContext.getResources().getColorStateList(R.color.color_menu_selector));
		}

		return vi;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}
}
