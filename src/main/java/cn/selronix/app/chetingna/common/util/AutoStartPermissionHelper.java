/*
 * Sends the user to this app's system details page. The package: URI, built from the app's own
 * package name, selects which app's page opens.
 */
package cn.selronix.app.chetingna.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的系统设置页，让用户自行开启自启动等权限。
 */
public class AutoStartPermissionHelper {

    public static void requestAutoStartPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
