// Stand-in for MPAndroidChart 2.x's ValueFormatter interface (published on JitPack only).
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
	String getFormattedValue(float value);
}
