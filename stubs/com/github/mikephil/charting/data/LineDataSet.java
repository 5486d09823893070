// Stand-in for MPAndroidChart 2.x's LineDataSet (published on JitPack only): entries plus the line's colour and width.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Keeps only entries, colour and width; MPAndroidChart also keeps label, fill, circle and
 * highlight settings.
 */
public class LineDataSet {
	private final List<Entry> yVals;
	private int color = Color.BLACK;
	private float lineWidth = 1f;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawFilled(boolean filled) {
	}

	public void setDrawCircles(boolean enabled) {
	}

	public void setCircleColor(int color) {
	}

	public void setCircleColorHole(int color) {
	}

	public void setCircleSize(float size) {
	}

	public void setHighLightColor(int color) {
	}

	public void setFillColor(int color) {
	}
}
