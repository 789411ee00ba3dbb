/*
 * Robolectric tests of BaseFragment's visibility callbacks and of BaseActivity's listener
 * dispatch. Probe fragments write their callbacks into one shared log, so the order across parent
 * and child fragments shows; they are added to a FragmentActivity that setUp has already resumed.
 * Transactions use commitNow and hide/show also idles the main looper, so every callback has run
 * before assertLog compares and empties the log.
 */
package cn.selronix.common.fragment;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.lifecycle.ActivityLifecycleDispatcher;
import cn.selronix.common.lifecycle.ActivityListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** BaseFragment joins added, hidden and resumed into one visible state and reports its changes; BaseActivity's listeners. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /**
     * One log for all probes of a test, emptied by each assertLog.
     */
    private final List<String> log = new ArrayList<>();
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, so a fragment added later is
        // resumed at once.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /**
     * Public and static with a no-argument constructor, as the fragment framework needs to
     * instantiate fragments itself.
     */
    public static class Probe extends BaseFragment {
        String name;
        List<String> log;

        @Override
        public void onFirstVisible() {
            log.add(name + ":first");
        }

        @Override
        protected void onVisible() {
            log.add(name + ":visible");
        }

        @Override
        protected void onInvisible() {
            log.add(name + ":invisible");
        }
    }

    private Probe add(FragmentManager manager, String name) {
        Probe probe = new Probe();
        probe.name = name;
        probe.log = log;
        // commitNow runs the add synchronously, so the first callbacks are already logged when
        // this returns.
        manager.beginTransaction().add(probe, name).commitNow();
        return probe;
    }

    private void hide(Fragment fragment, boolean hidden) {
        FragmentManager manager = fragment.getParentFragmentManager();
        if (hidden) {
            manager.beginTransaction().hide(fragment).commitNow();
        } else {
            manager.beginTransaction().show(fragment).commitNow();
        }
        // Idling runs anything the hide or show posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLog(String... expected) {
        assertEquals(Arrays.asList(expected), log);
        // Emptying the log makes each assertLog check only the calls since the previous one.
        log.clear();
    }

    @Test
    public void firstVisitThenPauseAndHide() {
        Probe probe = add(host.get().getSupportFragmentManager(), "f");
        // A first appearance gives first, then visible, in that order.
        assertLog("f:first", "f:visible");
        host.pause();
        assertLog("f:invisible");
        host.resume();
        assertLog("f:visible");
        // Hidden, a pause and resume leave it invisible until shown again.
        hide(probe, true);
        host.pause().resume();
        // Hiding plus a pause and resume log a single invisible and no visible.
        assertLog("f:invisible");
        hide(probe, false);
        assertLog("f:visible");
    }

    @Test
    public void childFollowsItsParent() {
        Probe parent = add(host.get().getSupportFragmentManager(), "p");
        add(parent.getChildFragmentManager(), "c");
        assertLog("p:first", "p:visible", "c:first", "c:visible");
        // The child goes first; while the parent is hidden a resume cannot make the child visible.
        hide(parent, true);
        host.pause().resume();
        assertLog("c:invisible", "p:invisible");
        hide(parent, false);
        assertLog("p:visible", "c:visible");
    }

    public static class Page extends BaseActivity {
    }

    @Test
    public void baseActivityTellsItsListenersUntilRemoved() {
        // A dynamic proxy implements ActivityListener and logs the name of every method called on
        // it, returning null.
        ActivityListener listener = (ActivityListener) Proxy.newProxyInstance(ActivityListener.class.getClassLoader(),
                new Class<?>[] {ActivityListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {  // removeListener looks it up
                        return proxy == args[0];
                    }
                    log.add(method.getName());
                    return null;
                });
        ActivityLifecycleDispatcher.getInstance().addListener(listener);
        // One BaseActivity subclass runs its whole lifecycle while the listener is registered.
        Robolectric.buildActivity(Page.class).setup().pause().stop().destroy();
        ActivityLifecycleDispatcher.getInstance().removeListener(listener);
        // Created after removal, this second page must add nothing, so the log holds only the
        // first page's six calls.
        Robolectric.buildActivity(Page.class).setup();
        assertLog("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy");
    }
}
