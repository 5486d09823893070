// Stand-in for MPAndroidChart 2.x's AxisBase (published on JitPack only).
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
	public void setAxisLineColor(int color) {
	}

	public void setDrawGridLines(boolean enabled) {
	}
}
