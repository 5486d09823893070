// Stand-in for MPAndroidChart 2.x's YAxis (published on JitPack only).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
	public enum YAxisLabelPosition { OUTSIDE_CHART }

	public void setPosition(YAxisLabelPosition pos) {
	}

	public void setLabelCount(int count) {
	}

	public void setValueFormatter(ValueFormatter f) {
	}
}
