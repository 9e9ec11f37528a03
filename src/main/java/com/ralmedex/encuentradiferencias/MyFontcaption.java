/*
 * TextView in which every constructor applies the LobsterTwo-BoldItalic.otf font from assets, so
 * the font is set whether the view is inflated from XML or created in code.
 */
package com.ralmedex.encuentradiferencias;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyFontcaption extends TextView {


	public MyFontcaption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(context);
	}

	public MyFontcaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(context);
	}

	public MyFontcaption(Context context) {
		super(context);
		setType(context);
	}

	/**
	 * Each instance loads its own Typeface from the asset file.
	 */
	private void setType(Context context) {
		final Typeface customfont = Typeface.createFromAsset(context.getAssets(), "LobsterTwo-BoldItalic.otf");
		setTypeface(customfont, Typeface.NORMAL);

	}

}
