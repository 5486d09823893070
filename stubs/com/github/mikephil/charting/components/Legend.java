// Stand-in for MPAndroidChart 2.x's Legend (published on JitPack only).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
