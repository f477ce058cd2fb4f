/*
 * Sets up the dialer keys. Each overload finds a view by id, sets its look, stores the key's id
 * number as the view tag and attaches the listener. A listener shared by all keys can therefore
 * tell them apart by the tag alone.
 */
package com.app.voixme.ui;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Sets up the dialer's keys; each key's tag is the id number its listeners parse.
 */
class KeypadButtons {

	/** A digit key: the digit, its letters smaller below it. */
	static void setup(Activity activity, int viewId, String digit, String letters, int id,
			View.OnClickListener listener, float textSize) {
		TextView key = (TextView) activity.findViewById(viewId);
		// With no letters the text is just the digit. Otherwise the letters go on a second line,
		// for example "2\nABC".
		SpannableString text = new SpannableString(letters.length() == 0 ? digit : digit + "\n" + letters);
		// Shrinks everything after the digit to 40%. For "2\nABC" that is characters 1 to 5; with
		// no letters the range is empty.
		text.setSpan(new RelativeSizeSpan(0.4f), digit.length(), text.length(), 0);
		key.setText(text);
		key.setTextSize(textSize);
		key.setTag(id);
		key.setOnClickListener(listener);
	}

	/** A key shown by its image. */
	static void setup(Activity activity, int viewId, int drawableId, int id,
			View.OnClickListener listener) {
		View key = activity.findViewById(viewId);
		key.setBackgroundResource(drawableId);
		key.setTag(id);
		key.setOnClickListener(listener);
	}

	/**
	 * Same as the image key, plus a long-click listener on the same view.
	 */
	static void setup(Activity activity, int viewId, int drawableId, int id,
			View.OnClickListener listener, View.OnLongClickListener longClickListener) {
		setup(activity, viewId, drawableId, id, listener);
		activity.findViewById(viewId).setOnLongClickListener(longClickListener);
	}
}
