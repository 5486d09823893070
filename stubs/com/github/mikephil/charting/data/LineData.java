// Stand-in for MPAndroidChart 2.x's LineData (published on JitPack only): the x labels and one data set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

public class LineData {
	private final String[] xVals;
	private final LineDataSet dataSet;

	public LineData(String[] xVals, LineDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public String[] getXVals() {
		return xVals;
	}

	public LineDataSet getDataSet() {
		return dataSet;
	}

	public void setValueTypeface(Typeface tf) {
	}

	public void setValueTextSize(float size) {
	}

	public void setDrawValues(boolean enabled) {
	}
}
