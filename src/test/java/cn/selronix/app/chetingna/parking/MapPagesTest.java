/*
 * Drives SelectLocationMapActivity through its permission dialog and then through GPS fixes fed in
 * by the shadow LocationManager. fix moves the clock a second before each location and idles
 * afterwards, so every fix is handled before the next assertion reads the map camera or the GPS
 * status icon. The map is reached through the page's SupportMapFragment, and results are read from
 * the page's shadow after the done button finishes it.
 */
package cn.selronix.app.chetingna.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.parking.view.SelectLocationMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map pages: the permission prompt, following the GPS fixes, the signal icon and picking a location. */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    @Test
    public void permissions_askedWithPolicyTexts_refusingCloses_grantingStartsLocation() {
        // The first page is refused at the prompt, which lists each permission together with the
        // reason given for it.
        Activity cancelled = Robolectric.buildActivity(SelectLocationMapActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要权限", shadowOf(prompt).getTitle().toString());
        List<String> texts = new ArrayList<>();
        collectTexts(prompt.getWindow().getDecorView(), texts);
        // The text list is the failure message, so a mismatch shows every text the dialog holds.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("定位权限\n获取设备定位",
                "手机/电话权限\n校验IMEI&IMSI码，防止账号被盗。", "读写外部存储\n校验IMEI&IMSI码，防止账号被盗。")));
        // The negative button closes the page without asking the platform for anything.
        click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(cancelled.isFinishing());

        Activity denied = Robolectric.buildActivity(SelectLocationMapActivity.class).setup().get();
        // The positive button makes the page ask the platform for its four permissions.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        String[] perms = request.requestedPermissions;
        assertEquals(4, perms.length);
        // Zero is PERMISSION_GRANTED, so every permission is granted except the second, and that
        // one denial is enough to close the page.
        int[] results = new int[perms.length];
        results[1] = PackageManager.PERMISSION_DENIED;
        denied.onRequestPermissionsResult(request.requestCode, perms, results);
        assertTrue(denied.isFinishing());

        SelectLocationMapActivity granted = Robolectric.buildActivity(SelectLocationMapActivity.class).setup().get();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Here the permissions are actually granted in the shadow application, and an all-granted
        // result is delivered with request code 1, which the page's request must match.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        granted.onRequestPermissionsResult(1, perms, new int[perms.length]);
        assertFalse(granted.isFinishing());
        // Once permission is granted, location starts: a fix moves the map camera onto it.
        fix(granted, 30.5, 114.3, 50f);
        assertEquals(new LatLng(30.5, 114.3), map(granted).getCameraPosition().target);
    }

    @Test
    public void selectLocation_followsFixes_gestureStops_resetResumes_doneReturnsLastFix() {
        ParkingJobsTest.grantMapPermissions();
        SelectLocationMapActivity page = Robolectric.buildActivity(SelectLocationMapActivity.class).setup().get();
        // The done button is the first child of the right navigation buttons.
        View done = ((ViewGroup) page.findViewById(R.id.nav_right_buttons)).getChildAt(0);
        assertEquals("确定", ((TextView) done).getText().toString());
        // Before any fix there is nothing to return, so done keeps the page open.
        done.performClick();
        assertFalse(page.isFinishing());

        // With an accuracy of 50 m the camera follows to full zoom and the signal icon shows level
        // 1.
        fix(page, 23.1, 113.3, 50f);
        assertEquals(new LatLng(23.1, 113.3), map(page).getCameraPosition().target);
        assertEquals(map(page).getMaxZoomLevel(), map(page).getCameraPosition().zoom, 0f);
        assertEquals(R.drawable.ic_gps_1_24dp, gpsIcon(page));

        View mapView = page.getSupportFragmentManager().findFragmentById(R.id.map_frag).getView();
        // A touch on the map counts as a gesture and stops following: the next fix leaves the
        // camera where it was but still updates the icon, to level 3 for 5 m.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fix(page, 23.2, 113.4, 5f);
        assertEquals(new LatLng(23.1, 113.3), map(page).getCameraPosition().target);
        assertEquals(R.drawable.ic_gps_3_24dp, gpsIcon(page));

        // Reset resumes following; a 200 m fix moves the camera again and drops the icon to level
        // 0, so a smaller accuracy value gives a higher level.
        page.findViewById(R.id.fl_reset).performClick();
        fix(page, 23.3, 113.5, 200f);
        assertEquals(new LatLng(23.3, 113.5), map(page).getCameraPosition().target);
        assertEquals(R.drawable.ic_gps_0_24dp, gpsIcon(page));

        // Done now finishes with RESULT_OK and carries the coordinates of the last fix as the lat
        // and log extras.
        done.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(23.3, shadowOf(page).getResultIntent().getDoubleExtra(SelectLocationMapActivity.PARAM_KEY_LAT, 0), 0);
        assertEquals(113.5, shadowOf(page).getResultIntent().getDoubleExtra(SelectLocationMapActivity.PARAM_KEY_LOG, 0), 0);
    }

    /** A GPS fix from the platform, a second after the last one. */
    static void fix(Activity page, double latitude, double longitude, float accuracy) {
        // Idling a second first spaces each fix from the one before, and the fix is stamped with
        // the clock's current elapsed time so it reads as fresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the location to the listeners the page registered, and
        // idling then runs the work they posted.
        shadowOf(page.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TencentMap map(SelectLocationMapActivity page) {
        // Works only after setup, once the map fragment has been added.
        return ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();
    }

    private static int gpsIcon(Activity page) {
        // Gives the drawable resource id the icon was created from, which is compared against the
        // GPS level drawables.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_gps_status)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first collection of the text of every TextView; a TextView is not searched any
     * further.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
