package com.Telnorex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.ref.SoftReference;

/**
 * ListView permettant de drag and drop les elements de la liste.
 */

@SuppressWarnings("ALL")
public class DragAndDropListView extends ListView {

	Context context;
	int mDragPointOffset; // Used to adjust drag view location.

	ImageView mDragView;
    int mStartPosition;
	
	boolean mDragMode;
	boolean isDragging = false;
    /**
     * Taken lazily from getParent(). The cast requires this list to sit directly inside a
     * RelativeLayout.
     */
    RelativeLayout layoutParent = null;

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called when dragging the view */
	private void drag(int x, int y) {

		if (mDragView != null) {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDragView.getLayoutParams();
			
			//place la vue decalee de 15 en x, et en y la ou le doigt a clique
			layoutParams.leftMargin = x + 15;
			// Subtracting the grab offset keeps the finger on the same spot of the image. A touch
			// at y=130 on a row whose top is 100 gives offset 30 and a top margin of 100.
			layoutParams.topMargin = y - mDragPointOffset;

            if(layoutParent == null) { layoutParent = (RelativeLayout) getParent();}
            try {layoutParent.updateViewLayout(mDragView, layoutParams);} catch (Exception e){}
		}
	}

	private boolean stopDrag() {
		if (mDragView != null) {
			
			mDragView.setVisibility(GONE); // fait disparetre

            if(layoutParent == null) { layoutParent = (RelativeLayout) getParent(); }
            try{layoutParent.removeView(mDragView);} catch (Exception e){}
			mDragView.setImageDrawable(null);
			
			mDragView = null;
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		// zone de prise pour le drag : bord droit de la ligne (29.33dp)
		float grabZoneWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29.33f, this.getResources().getDisplayMetrics());

		// Drag mode starts only on a press inside the right-hand grab zone. Once set, every event
		// is consumed here until UP or CANCEL.
		if (action == MotionEvent.ACTION_DOWN && x > this.getWidth() - grabZoneWidth) {
			mDragMode = true;
		}

		if (!mDragMode)
			return super.onTouchEvent(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// Start dragging the item
			mStartPosition = pointToPosition(x, y);
			
			if (mStartPosition != INVALID_POSITION && !isDragging) {
				isDragging = true;
				// Converts the adapter position to a child index: with first visible position 5,
				// item 7 is child 2.
				int childIndex = mStartPosition - getFirstVisiblePosition();
				mDragPointOffset = y - getChildAt(childIndex).getTop();
				
				startDrag(childIndex);
				drag(0, y); //affiche la vue
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			drag(0, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragMode = false;
			isDragging = false;

			stopDrag();
			
			break;
		}

		return true;
	}

	/** Create the image used for dragging */
	public void startDrag(int itemIndex) {

		// Removes any previous floating image so only one drag view exists at a time.
		stopDrag();
		View itemView = getChildAt(itemIndex);

		if (itemView == null)
			return;

        itemView.setDrawingCacheEnabled(true);

		// The bitmap is copied before the cache is disabled, because disabling it destroys the
		// cached bitmap.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(itemView.getDrawingCache()));

		itemView.setDrawingCacheEnabled(false);
		
		if (context == null) {
			context = this.getContext();
		}

		ImageView dragView = new ImageView(context);
		dragView.setImageBitmap(bitmap.get());
        
        this.mDragView = dragView;

        // This setAlpha takes 0 to 255, so 150 is about 59% opaque.
        dragView.setAlpha(150); //semi-transparent

        if(layoutParent == null) { layoutParent = (RelativeLayout) getParent(); }
        // The drag view gets its own params: drag() moves it through their margins.
        try{layoutParent.addView(dragView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));} catch (Exception e){}
	}

}
