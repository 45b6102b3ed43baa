/*
 * Lists departures of HoraireType3 rows in a list view, one inflated horaire3_item row each.
 * getView reuses recycled rows through the Horaire3Wrapper stored as the view tag, then fills
 * direction, time, platform, code and time info from the row at that position. HTML in the three
 * text fields is turned into plain trimmed text, with the raw strings as a fallback when parsing
 * throws.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Telnorex.R;
import com.Telnorex.model.HoraireType3;
import com.Telnorex.wrapper.Horaire3Wrapper;

import java.util.List;

public class Horaires3Adapter extends BaseAdapter {

    private List<HoraireType3> mListHoraires;
	private LayoutInflater inflater;
	private Horaire3Wrapper wrapperData = null;
	private int orientation;
	private String voie;

    public Horaires3Adapter(Context context, List<HoraireType3> listHoraires) {
        super();
		inflater = LayoutInflater.from(context);
        mListHoraires = listHoraires;
		// Prefix read once here and put before every non-empty platform value.
		voie=context.getString(R.string.trainsVoie);
    }

    @Override
    public int getCount() {
        return mListHoraires.size();
    }

    @Override
    public HoraireType3 getItem(int position) {
        return mListHoraires.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id does not stay with its row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
			convertView = inflater.inflate(R.layout.horaire3_item, null);
			wrapperData = new Horaire3Wrapper(convertView);
            convertView.setTag(wrapperData);
		} else {
			wrapperData = (Horaire3Wrapper) convertView.getTag();
		}
        HoraireType3 horaire = mListHoraires.get(position);
		try {
			wrapperData.getMDirection().setText(Html.fromHtml(horaire.getDirection()).toString().trim());
			wrapperData.getMTime().setText(Html.fromHtml(horaire.getTime()).toString().trim());
			if(!horaire.getVoie().equals("")) {
				wrapperData.getMVoie().setText(voie + Html.fromHtml(horaire.getVoie()).toString().trim());
			} else {
				// Set to empty explicitly so a recycled row never keeps the platform of an earlier
				// departure.
				wrapperData.getMVoie().setText("");
			}
		} catch (IllegalArgumentException e) {
			// Fallback when fromHtml throws: show the raw strings, markup included.
			wrapperData.getMDirection().setText(horaire.getDirection());
			wrapperData.getMTime().setText(horaire.getTime());
			if(!horaire.getVoie().equals("")) {
				wrapperData.getMVoie().setText(voie + horaire.getVoie());
			} else {
				wrapperData.getMVoie().setText("");
			}
		}
		wrapperData.getMCode().setText(horaire.getId());
		wrapperData.getMTimeInfo().setText(horaire.getTimeInfo());
		
        return convertView;
    }
	
	public void setOrientation(int newOrientation)
	{
		this.orientation = newOrientation;
		// Redraws every visible row.
		notifyDataSetChanged();
	}
}
