/*
 * Opens the shared alarm screen from `AlarmOpActivity` under its own class and page title, for
 * editing.
 */
package cn.selronix.app.chetingna.alarm.view;

import android.content.Context;
import android.content.Intent;

import cn.selronix.common.annotation.PageTitle;

@PageTitle(title = "")
public class EditAlarmActivity extends AlarmOpActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, EditAlarmActivity.class);
        context.startActivity(intent);
    }

}
