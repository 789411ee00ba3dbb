// Stand-in for AndroidPicker's OnTimePickedListener: receives the picked time of day.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnTimePickedListener {
    void onTimePicked(int hour, int minute, int second);
}
