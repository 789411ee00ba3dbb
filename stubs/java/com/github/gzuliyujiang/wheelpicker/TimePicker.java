// Stand-in for AndroidPicker's TimePicker: hands on to the platform android.app.TimePickerDialog (24-hour).
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.TimePickerDialog;

import com.github.gzuliyujiang.wheelpicker.contract.OnTimePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;

/**
 * Opens the platform 24-hour TimePickerDialog instead of AndroidPicker's wheels; it has no seconds
 * choice, so the second passed on is always the default's.
 */
public class TimePicker {
    private final Activity activity;
    private final TimeWheelLayout wheelLayout = new TimeWheelLayout();
    private OnTimePickedListener onTimePickedListener;

    public TimePicker(Activity activity) {
        this.activity = activity;
    }

    public TimeWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnTimePickedListener(OnTimePickedListener onTimePickedListener) {
        this.onTimePickedListener = onTimePickedListener;
    }

    public void show() {
        final TimeEntity value = wheelLayout.getDefaultValue();
        // The platform dialog has no seconds wheel: the default's second is passed on.
        new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
            if (onTimePickedListener != null) {
                onTimePickedListener.onTimePicked(hourOfDay, minute, value.getSecond());
            }
        }, value.getHour(), value.getMinute(), true).show();
    }
}
