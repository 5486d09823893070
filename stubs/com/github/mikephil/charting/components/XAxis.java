// Stand-in for MPAndroidChart 2.x's XAxis (published on JitPack only).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

	public void setPosition(XAxisPosition pos) {
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
	}
}
