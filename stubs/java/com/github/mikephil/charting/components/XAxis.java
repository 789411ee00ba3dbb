// Stand-in for MPAndroidChart's XAxis: when enabled, LineChart draws it as a line along the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
