// Stand-in for MPAndroidChart 2.x's XAxis (published on JitPack only).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	public enum XAxisPosition { BOTTOM }

	public void setPosition(XAxisPosition pos) {
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
	}
}
