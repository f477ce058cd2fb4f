/*
 * Text view showing the total number of calls; updateCalls ignores the call mode and type it
 * receives.
 */
package com.app.voixme.ui.incall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Panel of the incoming calls; shows how many calls there are.
 */
public class IncomingCallPanel extends TextView {
	public IncomingCallPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateCalls(int callMode, int callType, int totalCalls) {
		setText("Calls: " + totalCalls);
	}
}
