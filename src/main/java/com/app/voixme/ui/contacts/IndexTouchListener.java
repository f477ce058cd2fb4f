/*
 * Touch handler for the index bar. Pressing or dragging highlights the bar and scrolls the list to
 * the section under the finger's y position. Any other action, such as lifting, makes the
 * background transparent again.
 */
package com.app.voixme.ui.contacts;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.app.voixme.R;

class IndexTouchListener implements View.OnTouchListener {

	final ContactsActivity activity;

	IndexTouchListener(ContactsActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) 	{
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {

			activity.indexLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_rectangle_shape));

			float x = event.getX();
			float y = event.getY();

			// Touches at or beyond the bar's top or left edge (x or y not positive) do not scroll.
			if(x>0&&y>0)
			{
				activity.scrollToSection(y);
			}

		} else {
			activity.indexLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// Consuming every event keeps the later move events of a drag coming to this view.
		return true;
	}

}
