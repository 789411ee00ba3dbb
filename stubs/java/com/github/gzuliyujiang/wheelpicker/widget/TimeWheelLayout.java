// Stand-in for AndroidPicker's TimeWheelLayout: here not a view, only the settings TimePicker hands on
// to the platform time picker dialog.
package com.github.gzuliyujiang.wheelpicker.widget;

import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;

import java.util.Calendar;

public class TimeWheelLayout {
    private TimeEntity defaultValue;
    private boolean resetWhenLinkage = true;

    public void setDefaultValue(TimeEntity defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Wheels reset the linked wheels on change; the platform dialog has no linked wheels, so this is kept only.
     */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    public TimeEntity getDefaultValue() {
        if (defaultValue != null) {
            return defaultValue;
        }
        Calendar now = Calendar.getInstance();
        return TimeEntity.target(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }
}
