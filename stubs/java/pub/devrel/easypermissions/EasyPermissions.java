// Stand-in for the EasyPermissions bundled with PolicyLib: a prompt listing each PermissionPolicy before
// the system permission request, and running the @AfterPermissionGranted method once all are granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.db.policylib.PermissionPolicy;
import com.db.policylib.PolicyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class EasyPermissions {

    public interface RationaleCallbacks {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (!PolicyUtil.getInstance().hasPermission(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the host's @AfterPermissionGranted(requestCode) method when all perms are granted already;
     * otherwise shows a prompt listing the policies, whose OK starts the system request.
     */
    public static void requestPermissions(final Activity host, String rationale, final int requestCode,
                                          List<PermissionPolicy> policies, final String... perms) {
        if (hasPermissions(host, perms)) {
            runAnnotatedMethods(host, requestCode);
            return;
        }

        int padding = Math.round(20 * host.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(host);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding / 2, padding, 0);
        for (PermissionPolicy policy : policies) {
            TextView item = new TextView(host);
            item.setText(policy.getTitle() + "\n" + policy.getDes());
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(0, padding / 4, 0, padding / 4);
            if (policy.getIcon() != 0) {
                item.setCompoundDrawablesWithIntrinsicBounds(policy.getIcon(), 0, 0, 0);
                item.setCompoundDrawablePadding(padding / 2);
            }
            list.addView(item);
        }

        // Unlike the public EasyPermissions, which shows its rationale only when the system says
        // one should be shown, this stub shows the prompt every time any permission is missing.
        new AlertDialog.Builder(host)
                .setTitle(rationale)
                .setView(list)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (host instanceof RationaleCallbacks) {
                        ((RationaleCallbacks) host).onRationaleAccepted(requestCode);
                    }
                    ActivityCompat.requestPermissions(host, perms, requestCode);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (host instanceof RationaleCallbacks) {
                        ((RationaleCallbacks) host).onRationaleDenied(requestCode);
                    }
                })
                .show();
    }

    /**
     * Runs each receiver's @AfterPermissionGranted(requestCode) method when every permission was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Only the @AfterPermissionGranted methods run here, and only when every result is
        // granted. Unlike the public EasyPermissions, no receiver gets an onPermissionsGranted or
        // onPermissionsDenied call, and the permissions array is never read.
        for (Object receiver : receivers) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object object, int requestCode) {
        // The annotated method may be private in a superclass of the receiver.
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new RuntimeException("Cannot execute method " + method.getName()
                            + " because it has input parameters.");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(object);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Cannot execute method " + method.getName(), e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
