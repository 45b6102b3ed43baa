/*
 * Adapts a list of Bus entries to rows of the platform single-choice layout, showing each entry's
 * name as plain text in black. The constructor copies the list, so later changes to the caller's
 * list are not shown.
 */
package com.Telnorex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Telnorex.model.Bus;
import com.Telnorex.wrapper.ArretBusWrapper;

import java.util.ArrayList;
import java.util.List;

public class ArretBusAdapter extends BaseAdapter {
	private final List<Bus> listeArret;
    private final LayoutInflater inflater;
    private ArretBusWrapper wrapperData;
    
    public ArretBusAdapter(List<Bus> listeArret, Context context) {
		this.listeArret = new ArrayList<Bus>(listeArret);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listeArret.size();
	}

	@Override
	public Object getItem(int position) {
		return listeArret.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        if(convertView==null) {
            // A new row gets its ArretBusWrapper stored in the view tag; the branch below reads
            // the wrapper back from a recycled row.
            vi = inflater.inflate(android.R.layout.simple_list_item_single_choice, null);
            wrapperData = new ArretBusWrapper(vi);
            vi.setTag(wrapperData);
        }else {
            wrapperData=(ArretBusWrapper)vi.getTag();
        }

        // The color is set on every bind, so recycled rows look the same as new ones.
        wrapperData.getNom().setTextColor(Color.BLACK);
        //On enlève les caractères indésirables
		wrapperData.getNom().setText(Html.fromHtml(listeArret.get(position).getNom()).toString().trim());
		return vi;
	}
}
