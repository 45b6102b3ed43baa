/*
 * Binds a list of HoraireType2 entries to rows inflated from the horaire2_item layout, and keeps
 * each row's Horaire2Wrapper in the view tag so recycled rows skip view lookups. getView
 * capitalizes the direction and strips a leading "Train " prefix from the time. It shows the voie
 * field as HTML-decoded text only when that field is non-blank, and hides the view otherwise.
 * Positions double as item ids.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Telnorex.R;
import com.Telnorex.model.HoraireType2;
import com.Telnorex.util.Utils;
import com.Telnorex.wrapper.Horaire2Wrapper;

import java.util.List;

public class Horaires2Adapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<HoraireType2> mListHoraires;
	/**
	 * Holds the wrapper of the row bound most recently; getView reassigns it on every call, so it
	 * carries no state between rows.
	 */
	private Horaire2Wrapper wrapperData = null;
	
	public Horaires2Adapter(Context context, List<HoraireType2> items) {
		this.inflater = LayoutInflater.from(context);
		this.mListHoraires = items;
	}

	@Override
	public int getCount() {
		return this.mListHoraires.size();
	}

	@Override
	public HoraireType2 getItem(int i) {
		return mListHoraires.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		// A recycled row already carries its wrapper as its tag, so a wrapper is built only for a
		// newly inflated row.
		if (vi == null) {
			vi = inflater.inflate(R.layout.horaire2_item, null);
			wrapperData = new Horaire2Wrapper(vi);
			vi.setTag(wrapperData);
		} else
			wrapperData = (Horaire2Wrapper) vi.getTag();

		HoraireType2 horaireType2 = mListHoraires.get(position);

		String sens = Utils.capitalizeString(horaireType2.getDirection());
		String hor = horaireType2.getTime().trim();
		// Runs after trim so leading spaces cannot hide the prefix, e.g. " Train 12:05" becomes
		// "12:05".
		if(hor.startsWith("Train "))
			hor = hor.substring("Train ".length());
		
		try {
			wrapperData.getMDirection().setText(sens);
			wrapperData.getMTime().setText(hor);
			
			if (!horaireType2.getVoie().trim().equals("")) {
				wrapperData.getMVoie().setVisibility(View.VISIBLE);
				wrapperData.getMVoie().setText(Html.fromHtml(horaireType2.getVoie()).toString().trim());
			} else {
				wrapperData.getMVoie().setText("");
				wrapperData.getMVoie().setVisibility(View.GONE);
			}
		} catch (IllegalArgumentException e) {
			// When the HTML path throws IllegalArgumentException, the raw voie string is set
			// untrimmed and the visibility is left as it was.
			wrapperData.getMDirection().setText(sens);
			wrapperData.getMTime().setText(hor);
			
			if (!horaireType2.getVoie().equals("")) {
				wrapperData.getMVoie().setText(horaireType2.getVoie());
			} else {
				wrapperData.getMVoie().setText("");
			}
		}

		wrapperData.getMCode().setText(horaireType2.getId());

		return vi;
	}
}
