/*
 * Holds a row view and finds its image and name children lazily, caching each after the first
 * lookup so later calls skip the view tree search.
 */
package com.Telnorex.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Telnorex.R;

public class AutocompleteWrapper {

	private final View mBaseView;

	public AutocompleteWrapper(View base) {
		this.mBaseView = base;
	}

	private ImageView mImage;

	public ImageView getMImage() {
		if (mImage == null) {
			mImage = mBaseView.findViewById(R.id.image);
		}
		return mImage;
	}

	private TextView mNom;

	public TextView getMNom() {
		if (mNom == null) {
			mNom = mBaseView.findViewById(R.id.nom);
		}
		return mNom;
	}

}
