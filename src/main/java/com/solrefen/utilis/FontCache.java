package com.solrefen.utilis;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded once from assets/fonts/.
 */
public class FontCache {

	private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	/** Null when the asset is missing. The name's case is ignored, as assets can't hold two names that differ only by case. */
	public static Typeface get(String fileName, Context context) {
		Typeface typeface = fontCache.get(fileName);
		if (typeface == null) {
			try {
				for (String asset : context.getAssets().list("fonts")) {
					if (asset.equalsIgnoreCase(fileName)) {
						typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + asset);
					}
				}
			} catch (IOException | RuntimeException e) {
				return null;
			}
			if (typeface == null) {
				return null;
			}
			fontCache.put(fileName, typeface);
		}
		return typeface;
	}

	/** Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC) to the app font: bold styles use the medium weight. */
	public static Typeface get(int style, Context context) {
		return get((style & Typeface.BOLD) != 0 ? "Gilroy-Medium.otf" : "Gilroy-Regular.otf", context);
	}
}
