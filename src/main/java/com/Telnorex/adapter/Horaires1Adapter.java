/*
 * Adapts a list of HoraireType1 entries to two-line rows of a direction and a time. Both texts
 * have their tags stripped by a regex and are then passed through Html.fromHtml. The constructor
 * flags fix two things for the whole adapter: italic directions for bus lists and bold for the
 * others, and a transparent background when noBkg is set.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Telnorex.R;
import com.Telnorex.model.HoraireType1;
import com.Telnorex.wrapper.Horaire1Wrapper;

import java.util.List;

public class Horaires1Adapter extends BaseAdapter {

	/**
	 * Single view type, so any recycled row fits any position.
	 */
	private static final int ITEM_TYPE = 1;
	private final List<HoraireType1> mListHoraires;
	private final LayoutInflater inflater;
	private Horaire1Wrapper wrapperData = null;
	/**
	 * Set once at construction, so applying it only to newly inflated rows covers every row.
	 */
	private final boolean noBkg;
	private final boolean isBus;

	public Horaires1Adapter(Context context, List<HoraireType1> listHoraires) {
		this(context, listHoraires, false, false);
	}

	public Horaires1Adapter(Context context, List<HoraireType1> listHoraires, boolean noBkg) {
		this(context, listHoraires, noBkg, false);
	}

	public Horaires1Adapter(Context context, List<HoraireType1> listHoraires, boolean noBkg, boolean bus) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListHoraires = listHoraires;
		this.noBkg = noBkg;
		isBus = bus;
	}
	
	/**
	 * The non-greedy regex removes each <...> tag on its own; for example, "<b>12:05</b> quai"
	 * becomes "12:05 quai". Entities such as &amp; are left for Html.fromHtml to decode.
	 */
	private String stripHTMLTags(String html) {
		return html.replaceAll("\\<.*?>", "");
	}

	@Override
	public int getCount() {
		return mListHoraires.size();
	}

	@Override
	public HoraireType1 getItem(int position) {
		return mListHoraires.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		//On réutilise les views existantes
		if (convertView == null) {
			vi = inflater.inflate(R.layout.horaire1_item, null);
			wrapperData = new Horaire1Wrapper(vi);
			// Styling happens only at inflation; recycled rows already carry it because isBus
			// never changes.
			if (isBus)
				wrapperData.getMDirection().setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			else
				wrapperData.getMDirection().setTypeface(Typeface.DEFAULT_BOLD);
			vi.setTag(wrapperData);
			if (noBkg)
				vi.setBackgroundColor(Color.TRANSPARENT);
		} else {
			wrapperData = (Horaire1Wrapper) vi.getTag();
		}
		final HoraireType1 h = mListHoraires.get(position);
		// A null direction or time throws inside stripHTMLTags. The NPE is caught, and the row
		// shows what the entry has, so a recycled row keeps none of its previous text.
		try {
			//On enlève les caractères indésirables
			wrapperData.getMDirection().setText(Html.fromHtml(stripHTMLTags(h.getDirection())));
			wrapperData.getMTime().setText(Html.fromHtml(stripHTMLTags(h.getTime())));
		} catch (IllegalArgumentException e) {
			// This catch repeats the same two calls, so if they throw again the exception leaves
			// getView.
			wrapperData.getMDirection().setText(Html.fromHtml(stripHTMLTags(h.getDirection())));
			wrapperData.getMTime().setText(Html.fromHtml(stripHTMLTags(h.getTime())));
		} catch (NullPointerException e) {
			// A null field becomes an empty string, and the other field is still shown.
			wrapperData.getMDirection().setText(h.getDirection() == null ? "" : Html.fromHtml(stripHTMLTags(h.getDirection())));
			wrapperData.getMTime().setText(h.getTime() == null ? "" : Html.fromHtml(stripHTMLTags(h.getTime())));
		}
		
		return vi;
	}

	@Override
	public int getItemViewType(int position) {
		return ITEM_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay consistent with getItemViewType, which always returns ITEM_TYPE.
		return 1;
	}
}
