package com.ralmedex.encuentradiferencias.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The play screens' time bar: a horizontal ProgressBar.
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style attribute makes this a bar instead of the default spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
