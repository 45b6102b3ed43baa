/*
 * Wraps a row view and caches six child views, two images and four labels. Each is found by id on
 * first request and reused afterwards.
 */
package com.Telnorex.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Telnorex.R;

public class FavorisWrapper {

	private final View mBaseView;

	public FavorisWrapper(View base) {
		this.mBaseView = base;
	}

	private TextView arrivee;

	public TextView getMArrivee() {
		// The cache only holds while the result is non-null. If the id is absent from the layout,
		// findViewById returns null and every later call searches again.
		if (arrivee == null) {
			arrivee = mBaseView.findViewById(R.id.arrive);
		}
		return arrivee;
	}

	private ImageView move;

	public ImageView getMMove() {
		if (move == null) {
			move = mBaseView.findViewById(R.id.drag_handle);
		}
		return move;
	}

	private TextView nom;

	public TextView getMNom() {
		if (nom == null) {
			nom = mBaseView.findViewById(R.id.nom);
		}
		return nom;
	}

	private TextView nomDefinitif;

	public TextView getMNomDefinitif() {
		if (nomDefinitif == null) {
			nomDefinitif = mBaseView.findViewById(R.id.nomDefinitif);
		}
		return nomDefinitif;
	}

	private ImageView type;

	public ImageView getMType() {
		if (type == null) {
			type = mBaseView.findViewById(R.id.type);
		}
		return type;
	}

	private TextView typeBus;

	public TextView getTypeBus() {
		if (typeBus == null) {
			typeBus = mBaseView.findViewById(R.id.typeBus);
		}
		return typeBus;
	}
}
