package com.solrefen.utilis;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ConversationUtilities {

	private static final String[] UNITS = { "o", "Ko", "Mo", "Go", "To", "Po" };

	/**
	 * Volume in unit (o to Po, any case) moved up to the largest unit where it stays at least 1,
	 * base 1024: (2048, "Mo") gives "2 Go", (1536, "Mo") "1,5 Go". Always "number unit".
	 */
	public static String HumanReadableByteCount(long volume, String unit) {
		int i = 0;
		while (!UNITS[i].equalsIgnoreCase(unit)) {
			if (++i == UNITS.length)
				return volume + " " + unit;
		}
		double value = volume;
		while (value >= 1024 && i < UNITS.length - 1) {
			value /= 1024;
			i++;
		}
		return new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.FRANCE)).format(value) + " " + UNITS[i];
	}
}
