/*
 * Tests TextSwitcherView's timed rotation of tag-and-content items and TimeFormat's duration text.
 * It also checks the running duration MainActivity shows for a car parked according to the record
 * kept in MMKV. The main looper's clock is advanced by hand, five seconds at a time for the
 * switcher, so each rotation step can be checked after an exact wait. RealViewAnimator takes the
 * place of Robolectric's ViewAnimator shadow for every test in the class, so the switcher's own
 * view flipping is what runs.
 */
package cn.selronix.app.chetingna.common;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.LongStream;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.util.TimeFormat;
import cn.selronix.app.chetingna.common.view.TextSwitcherView;
import cn.selronix.app.chetingna.main.model.SwitcherItem;
import cn.selronix.app.chetingna.main.view.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextSwitcherAndTimeFormatTest.RealViewAnimator.class)
public class TextSwitcherAndTimeFormatTest {

    /** Robolectric's ViewAnimator shadow keeps its own shown index, unseen by getNextView: run the real one. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Reads the switcher's current item view, whose first child is the tag and whose second is the
     * content, and returns them as tag|content.
     */
    public static String shown(TextSwitcherView switcher) {
        ViewGroup item = (ViewGroup) switcher.getCurrentView();
        return ((TextView) item.getChildAt(0)).getText() + "|" + ((TextView) item.getChildAt(1)).getText();
    }

    private static void fiveSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void switcherCyclesEveryFiveSecondsAndKnowsTheShownItem() {
        TextSwitcherView switcher = new TextSwitcherView(RuntimeEnvironment.getApplication());
        switcher.setSwitcherLayout(R.layout.item_switcher_view);
        // No items have been set yet, so there is no current item.
        assertNull(switcher.getCurrentItem());

        // Three items cycle a, b, c and back to a, one step per five seconds of looper time.
        switcher.setSwitcherItems(Arrays.asList(new SwitcherItem("a", "A", "u1"),
                new SwitcherItem("b", "B", "u2"), new SwitcherItem("c", "C", "u3")));
        assertEquals("a|A", shown(switcher));
        assertEquals("u1", switcher.getCurrentItem().url);
        fiveSeconds();
        assertEquals("b|B", shown(switcher));
        assertEquals("u2", switcher.getCurrentItem().url);
        fiveSeconds();
        fiveSeconds();
        assertEquals("a|A", shown(switcher));

        // After stopping, further time changes nothing.
        switcher.stopSwitching();
        fiveSeconds();
        assertEquals("a|A", shown(switcher));

        // One item stays put; one without a tag hides the tag view.
        switcher.setSwitcherItems(Collections.singletonList(new SwitcherItem("", "only", "u")));
        switcher.startSwitching();
        assertEquals("only", switcher.getCurrentItem().content);
        assertEquals(View.GONE, ((ViewGroup) switcher.getCurrentView()).getChildAt(0).getVisibility());

        // A longer list after one item switches again.
        switcher.setSwitcherItems(Arrays.asList(new SwitcherItem("x", "X", "u"),
                new SwitcherItem("y", "Y", "u"), new SwitcherItem("z", "Z", "u")));
        fiveSeconds();
        fiveSeconds();
        assertEquals("z|Z", shown(switcher));
        // A shorter list mid-cycle: its last item counts as shown until the next tick wraps.
        switcher.setSwitcherItems(Arrays.asList(new SwitcherItem("p", "P", "u"), new SwitcherItem("q", "Q", "u")));
        assertEquals("Q", switcher.getCurrentItem().content);
        fiveSeconds();
        assertEquals("p|P", shown(switcher));
    }

    @Test
    public void durationsAndTheParkedDurationOnTheMainScreen() {
        // Units run from the largest non-zero one down to seconds, and lower units stay even when
        // they are zero. 59 shows seconds only, 3725 is 3600 + 120 + 5, and 86401 is one day plus
        // one second.
        assertEquals("59秒", TimeFormat.formatDuration(59));
        assertEquals("1小时2分5秒", TimeFormat.formatDuration(3725));
        assertEquals("1天0小时0分1秒", TimeFormat.formatDuration(86401));

        // Wall-clock seconds taken before and after setup bound the instant at which the page
        // computed the duration.
        long before = System.currentTimeMillis() / 1000;
        long start = before - 3725;
        // The current parking record is kept in MMKV under CURR_PARKING_RECORD as JSON, with its
        // start in epoch seconds. A start 3725 s back should read 1小时2分5秒, or a second or so more.
        MMKV.defaultMMKV().encode("CURR_PARKING_RECORD", "{\"startTs\":" + start + "}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        long after = System.currentTimeMillis() / 1000;
        String shown = ((TextView) activity.findViewById(R.id.tv_parking_duration)).getText().toString();
        // The page reads the wall clock, which moves while the page starts.
        assertTrue(shown, LongStream.rangeClosed(before, after)
                .anyMatch(now -> TimeFormat.formatDuration(now - start).equals(shown)));
        // A parked car hides the calendar banner.
        assertEquals(View.GONE, activity.findViewById(R.id.lt_banner_item).getVisibility());
        controller.pause().stop().destroy();
        // Once destroyed the page no longer refreshes the duration.
        MMKV.defaultMMKV().encode("CURR_PARKING_RECORD", "{\"startTs\":1}");
        // The start is moved back to 1, so a refresh that still ran during these two seconds would
        // show a far larger duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, ((TextView) activity.findViewById(R.id.tv_parking_duration)).getText().toString());
    }
}
