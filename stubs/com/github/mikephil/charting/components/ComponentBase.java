// Stand-in for MPAndroidChart 2.x's ComponentBase (published on JitPack only): styling the plain drawing ignores.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class ComponentBase {
	public void setEnabled(boolean enabled) {
	}

	public void setTypeface(Typeface tf) {
	}

	public void setTextSize(float size) {
	}

	public void setTextColor(int color) {
	}
}
