/*
 * Fans out activity lifecycle events across the process. BaseActivity calls the dispatch methods
 * from its callbacks, and each registered ActivityListener receives them in registration order.
 * The single instance is created lazily by the holder class on the first getInstance call.
 */
package cn.selronix.common.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleDispatcher {
    /**
     * Copy-on-write, so each dispatch loop walks a snapshot; listeners added or removed during a
     * dispatch take effect from the next event and cause no concurrent-modification error.
     */
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    private ActivityLifecycleDispatcher() {
    }

    public static ActivityLifecycleDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per event; remove
     * drops one occurrence.
     */
    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    public void dispatchCreate(Activity activity, Bundle savedInstanceState) {
        // With no listeners registered, each dispatch does nothing; an exception from a listener
        // stops the loop and propagates to the calling activity callback.
        for (ActivityListener listener : listeners) {
            listener.onCreate(activity, savedInstanceState);
        }
    }

    public void dispatchStart(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onStart(activity);
        }
    }

    public void dispatchResume(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void dispatchPause(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void dispatchStop(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onStop(activity);
        }
    }

    public void dispatchSaveInstanceState(Activity activity, Bundle bundle) {
        for (ActivityListener listener : listeners) {
            listener.onSaveInstanceState(activity, bundle);
        }
    }

    public void dispatchDestroy(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onDestroy(activity);
        }
    }

    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * The JVM initializes INSTANCE when getInstance first touches this class, which yields one
     * lazily created instance without explicit locking.
     */
    private static class Holder {
        public static ActivityLifecycleDispatcher INSTANCE = new ActivityLifecycleDispatcher();
    }
}
