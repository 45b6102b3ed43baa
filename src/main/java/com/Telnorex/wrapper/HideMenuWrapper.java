/*
 * Finds and caches a row's name label and its selView child. selView stays a plain View, so the
 * layout may place any widget under that id.
 */
package com.Telnorex.wrapper;

import android.view.View;
import android.widget.TextView;

import com.Telnorex.R;

public class HideMenuWrapper {

	private final View mBaseView;

	public HideMenuWrapper(View base) {
		this.mBaseView = base;
	}

	private TextView nom;

	public TextView getMNom() {
		if (nom == null) {
			nom = (TextView) mBaseView.findViewById(R.id.nom);
		}
		return nom;
	}

	private View selView;

	public View getSelView() {
		if (selView == null) {
			selView = mBaseView.findViewById(R.id.selView);
		}
		return selView;
	}

}
