// Stand-in for PolicyLib's PolicyUtil: the user-term / privacy-policy dialog (agree is remembered in
// SharedPreferences) and a permission check.
package com.db.policylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class PolicyUtil {
    private static final String PREFS_NAME = "policy_lib";
    private static final String KEY_AGREED = "policy_agreed";

    private static PolicyUtil instance;

    public interface PolicyCallback {
        /**
         * @param agree true when the user agreed (or had agreed before), false when the user declined.
         */
        void rule(boolean agree);

        /** The first link (user terms) was clicked. */
        void oneClick();

        /** The second link (privacy policy) was clicked. */
        void twoClick();
    }

    public static synchronized PolicyUtil getInstance() {
        if (instance == null) {
            instance = new PolicyUtil();
        }
        return instance;
    }

    /**
     * Shows the policy dialog, or calls rule(true) at once when the user agreed before.
     */
    public void showPolicyDialog(Activity activity, String title, String content, int linkColorResId,
                                 final PolicyCallback callback) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            callback.rule(true);
            return;
        }

        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, 0);

        TextView contentView = new TextView(activity);
        contentView.setText(content);
        root.addView(contentView);

        LinearLayout links = new LinearLayout(activity);
        links.setOrientation(LinearLayout.HORIZONTAL);
        links.setPadding(0, padding / 2, 0, 0);
        int linkColor = ContextCompat.getColor(activity, linkColorResId);
        TextView oneLink = createLink(activity, "《用户协议》", linkColor);
        oneLink.setPadding(0, 0, padding / 2, 0);
        oneLink.setOnClickListener(v -> callback.oneClick());
        links.addView(oneLink);
        TextView twoLink = createLink(activity, "《隐私政策》", linkColor);
        twoLink.setOnClickListener(v -> callback.twoClick());
        links.addView(twoLink);
        root.addView(links);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(root)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_AGREED, true).apply();
                    callback.rule(true);
                })
                .setNegativeButton("不同意", (dialog, which) -> callback.rule(false))
                .show();
    }

    private static TextView createLink(Context context, String text, int color) {
        TextView link = new TextView(context);
        link.setText(text);
        link.setTextColor(color);
        return link;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
