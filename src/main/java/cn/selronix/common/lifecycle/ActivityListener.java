/*
 * Callbacks that an implementer registers with ActivityLifecycleDispatcher; all eight must be
 * implemented, and each receives the activity the event came from.
 */
package cn.selronix.common.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityListener {
    void onStart(Activity activity);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity, Bundle savedInstanceState);
    void onResume(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);
    void onPause(Activity activity);

    void onStop(Activity activity);
    void onDestroy(Activity activity);
}
