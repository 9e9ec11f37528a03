package com.ralmedex.encuentradiferencias;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A play screen picture; its touch handling is ImageView's.
 */
public class TouchImage extends ImageView {

	/**
	 * The constructor taking attributes is the one layout inflation calls.
	 */
	public TouchImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
