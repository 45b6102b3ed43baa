package com.Telnorex.wrapper;

import android.view.View;
import android.widget.TextView;

import com.Telnorex.R;

/**
 * Each getter returns a TextView, so all four ids must be TextViews in the base layout or a
 * ClassCastException follows.
 */
public class Horaire2Wrapper {

	private final View mBaseView;

	public Horaire2Wrapper(View base) {
		this.mBaseView = base;
	}

	private TextView mCode;

	public TextView getMCode() {
		if (mCode == null) {
			mCode = mBaseView.findViewById(R.id.code);
		}
		return mCode;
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

	private TextView mVoie;

	public TextView getMVoie() {
		if (mVoie == null) {
			mVoie = mBaseView.findViewById(R.id.voie);
		}
		return mVoie;
	}
}
