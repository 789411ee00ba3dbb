// Stand-in for AndroidPicker's DatePicker: hands on to the platform android.app.DatePickerDialog.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.DatePickerDialog;

import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

/**
 * Opens the platform DatePickerDialog instead of AndroidPicker's wheel dialog, starting at the
 * layout's default date and passing the pick on with months counted from 1.
 */
public class DatePicker {
    private final Activity activity;
    private final DateWheelLayout wheelLayout = new DateWheelLayout();
    private OnDatePickedListener onDatePickedListener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        this.onDatePickedListener = onDatePickedListener;
    }

    public void show() {
        DateEntity value = wheelLayout.getDefaultValue();
        // The platform dialog counts months from 0, the picker from 1.
        new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            if (onDatePickedListener != null) {
                onDatePickedListener.onDatePicked(year, month + 1, dayOfMonth);
            }
        }, value.getYear(), value.getMonth() - 1, value.getDay()).show();
    }
}
