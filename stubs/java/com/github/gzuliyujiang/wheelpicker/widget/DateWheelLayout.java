// Stand-in for AndroidPicker's DateWheelLayout: here not a view, only the settings DatePicker hands on
// to the platform date picker dialog.
package com.github.gzuliyujiang.wheelpicker.widget;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

public class DateWheelLayout {
    private DateEntity defaultValue;
    private boolean resetWhenLinkage = true;

    public void setDefaultValue(DateEntity defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Wheels reset the linked wheels on change; the platform dialog has no linked wheels, so this is kept only.
     */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    public DateEntity getDefaultValue() {
        if (defaultValue != null) {
            return defaultValue;
        }
        Calendar today = Calendar.getInstance();
        return DateEntity.target(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }
}
