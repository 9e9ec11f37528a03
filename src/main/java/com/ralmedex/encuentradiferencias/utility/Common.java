package com.ralmedex.encuentradiferencias.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Common {

	/** Decodes a picture from the assets; null when it cannot be read. */
	public static Bitmap loadImageFromAsset(Context context, String fileName) {
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			// decodeStream also returns null, without an exception, for data it cannot decode.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
