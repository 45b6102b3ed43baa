/*
 * Caches a row's direction and time labels. Each is found by id in the base view on the first
 * getter call and then returned directly.
 */
package com.Telnorex.wrapper;

import android.view.View;
import android.widget.TextView;

import com.Telnorex.R;

public class Horaire1Wrapper {

	private final View mBaseView;

	public Horaire1Wrapper(View base) {
		this.mBaseView = base;
	}

	private TextView mDirection;

	public TextView getMDirection() {
		if (mDirection == null) {
			mDirection = mBaseView.findViewById(R.id.direction);
		}
		return mDirection;
	}

	private TextView mTime;

	public TextView getMTime() {
		if (mTime == null) {
			mTime = mBaseView.findViewById(R.id.time);
		}
		return mTime;
	}

}
