/*
 * Holds one row view and hands out its child views by id. Each view is looked up on its first
 * request and cached for later calls, so binding the same row again does not search the layout
 * again.
 */
package com.Telnorex.wrapper;

import android.view.View;
import android.widget.TextView;

import com.Telnorex.R;

public class Horaire3Wrapper  {

    private View mBaseView;
    private TextView mVoie, mTimeInfo;
    private TextView mTime, mDirection, mCode;
    private View mSep;

    public Horaire3Wrapper(View baseView) {
        this.mBaseView = baseView;
    }

    /**
     * If the id is absent, findViewById returns null, nothing is cached and the lookup repeats on
     * every call; the other getters follow the same pattern.
     */
    public TextView getMVoie() {
        if (mVoie == null)
            mVoie = mBaseView
                    .findViewById(R.id.voie);
        return mVoie;
    }

    public TextView getMTimeInfo() {
        if (mTimeInfo == null)
            mTimeInfo = mBaseView
                    .findViewById(R.id.timeInfo);
        return mTimeInfo;
    }

    public TextView getMTime() {
        if (mTime == null)
            mTime = mBaseView
                    .findViewById(R.id.time);
        return mTime;
    }

    public TextView getMDirection() {
        if (mDirection == null)
            mDirection = mBaseView
                    .findViewById(R.id.direction);
        return mDirection;
    }

    public TextView getMCode() {
        if (mCode == null)
            mCode = mBaseView
                    .findViewById(R.id.code);
        return mCode;
    }

    public View getMSeparateur() {
        if (mSep == null)
            mSep = mBaseView
                    .findViewById(R.id.sep);
        return mSep;
    }

}
