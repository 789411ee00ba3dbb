// Stand-in for MPAndroidChart's YAxis: when enabled, LineChart draws it as a line along its side.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
