package com.solrefen.utilis;

import java.util.Locale;

public class StringUtilities {

	/** First character in upper case, the rest unchanged: "mars 2016" gives "Mars 2016". */
	public static String capitalize(String s) {
		if (s == null || s.isEmpty())
			return s;
		return s.substring(0, 1).toUpperCase(Locale.FRANCE) + s.substring(1);
	}
}
