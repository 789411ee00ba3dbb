/*
 * Opens the shared alarm screen from `AlarmOpActivity` under its own class and page title, for
 * setting.
 */
package cn.selronix.app.chetingna.alarm.view;

import android.content.Context;
import android.content.Intent;

import cn.selronix.common.annotation.PageTitle;

@PageTitle(title = "")
public class SetAlarmActivity extends AlarmOpActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, SetAlarmActivity.class);
        context.startActivity(intent);
    }

}
