/*
 * Caches the row's TextView with the platform's text1 id, looking it up only on the first getNom
 * call.
 */
package com.Telnorex.wrapper;

import android.view.View;
import android.widget.TextView;

public class ArretBusWrapper {
	
	private final View mBaseView;

	public ArretBusWrapper(View base) {
		this.mBaseView = base;
	}
	
	private TextView nom;

	public TextView getNom() {
		if (nom == null) {
			nom = mBaseView.findViewById(android.R.id.text1);
		}
		return nom;
	}

}
