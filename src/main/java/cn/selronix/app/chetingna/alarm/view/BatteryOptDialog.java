/*
 * Non-cancelable prompt asking the user to exempt the app from battery optimization. The positive
 * button opens the system's battery optimization list, the negative button only closes the dialog,
 * and the neutral button stores `false` under a preference key so the prompt can be suppressed.
 * `isAttached` follows `onAttach`/`onDetach`, so the settings screen opens only while the fragment
 * has a context.
 */
package cn.selronix.app.chetingna.alarm.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.selronix.app.chetingna.R;

public class BatteryOptDialog extends DialogFragment {

    /**
     * True between `onAttach` and `onDetach`. It guards the `requireContext()` call in
     * `onOpenBatterySettings`, which would throw once detached.
     */
    private boolean isAttached;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.isAttached = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // `setCancelable(false)` stops back presses and outside taps from closing it, so the user
        // has to choose a button.
        return new AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setTitle(R.string.battery_opt_title)
                .setMessage(R.string.battery_opt_message)
                .setPositiveButton(R.string.battery_opt_positive, this::onOpenBatterySettings)
                .setNegativeButton(R.string.battery_opt_negative, null)
                .setNeutralButton(R.string.battery_opt_neutral, this::onDontShowAgainClick)
                .create();
    }

    private void onOpenBatterySettings(DialogInterface dialog, int which) {
        // That settings action exists only from Android 6, so on older versions the button just
        // closes the dialog.
        if (this.isAttached && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            requireContext().startActivity(intent);
        }
    }

    private void onDontShowAgainClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // `commit()` writes to storage synchronously, so the stored `false` is in place before the
        // call returns.
        requireContext().getSharedPreferences("cn.selronix.app.chetingna.SHARED_PREF_FILE", Context.MODE_PRIVATE)
                .edit()
                .remove("cn.selronix.app.chetingna.SHOW_BATTERY_OPTIM_DIALOG")
                .putBoolean("cn.selronix.app.chetingna.SHOW_BATTERY_OPTIM_DIALOG", false)
                .commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.isAttached = false;
    }

}
