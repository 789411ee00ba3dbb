/*
 * Robolectric tests of the rules beneath the parking screens: the record page's counts, how a
 * record row falls back when fields are missing, and TimeFormat's two duration texts. Each test
 * builds its records with the local helper, which sets only start and duration.
 */
package cn.selronix.app.chetingna.parking;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.TestSupport;
import cn.selronix.app.chetingna.common.util.TimeFormat;
import cn.selronix.app.chetingna.parking.model.ParkingRecordAdapter;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.view.ParkingRecordActivity;

import static org.junit.Assert.assertEquals;

/** The rules under the parking jobs: record statistics, the record rows' fallbacks, duration texts. */
@RunWith(RobolectricTestRunner.class)
public class ParkingRulesTest {

    @Test
    public void recordStats_countLast30DaysByStart_andShowLongestStay() {
        TestSupport.useDatabase();
        // Two records sit 100 s either side of the 30-day line by start time: both count in the
        // total, only the later one in the 30-day count, and the longer stay, 59 s, is still shown
        // in seconds.
        long thirtyDaysAgo = System.currentTimeMillis() / 1000 - 30 * 86400L;
        AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class)
                .put(record(thirtyDaysAgo + 100, 30), record(thirtyDaysAgo - 100, 59));
        Activity page = Robolectric.buildActivity(ParkingRecordActivity.class).setup().get();
        assertEquals("2次", stat(page, R.id.lt_total_parking_stat));
        assertEquals("1次", stat(page, R.id.lt_monthly_parking_stat));
        assertEquals("59秒", stat(page, R.id.lt_max_parking_duration));
    }

    @Test
    public void recordRow_showsNoneForMissingFields_andHidesHalfLocation() {
        // Each record lacks one part of the plate and one coordinate, and noPlate's area is an
        // empty string; every field still shows 无, and with only one coordinate the location icon
        // stays hidden.
        ParkingRecordItem noPlate = record(1_700_000_000L, 0);
        noPlate.provinceAbbr = "粤";
        noPlate.area = "";
        noPlate.latitude = 23.0;
        ParkingRecordItem noAbbr = record(0, 0);
        noAbbr.plateNum = "A1";
        noAbbr.longitude = 113.0;
        ParkingRecordAdapter adapter = new ParkingRecordAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(noPlate, noAbbr));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals("楼层:无 区域:无 车位:无 爱车:无", text(row, R.id.tv_parking_floor) + " "
                    + text(row, R.id.tv_parking_area) + " " + text(row, R.id.tv_parking_place) + " "
                    + text(row, R.id.tv_parking_plate));
            assertEquals(View.GONE, row.findViewById(R.id.iv_has_location).getVisibility());
        }
        // The time shown is the start in seconds times 1000, formatted in the default locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(1_700_000_000_000L),
                text(adapter.getView(0, null, parent), R.id.tv_parking_time));
    }

    @Test
    public void timeFormat_roundsStaysUpToMinutes_andSpellsLiveDurationInFull() {
        // Below a minute seconds are shown; from 60 s on the stay is rounded up to whole minutes,
        // so 61 gives 2分, 3541 gives 1小时 and 3601 gives 1小时1分; hours never roll into days, so
        // 90000 is 25小时.
        String[] rounded = {"0秒", "59秒", "1分", "2分", "59分", "1小时", "1小时", "1小时1分", "25小时"};
        long[] seconds = {0, 59, 60, 61, 3540, 3541, 3600, 3601, 90000};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(rounded[i], TimeFormat.formatRoundedDuration(seconds[i]));
        }
        // The live text spells every unit from the largest non-zero one down, zeros included:
        // 86400 is 1天0小时0分0秒, while 59 is only 59秒.
        assertEquals("59秒", TimeFormat.formatDuration(59));
        assertEquals("1小时2分5秒", TimeFormat.formatDuration(3725));
        assertEquals("1天0小时0分0秒", TimeFormat.formatDuration(86400));
        assertEquals("1天1小时1分1秒", TimeFormat.formatDuration(90061));
    }

    /**
     * Leaves every other field unset, so floor, area, place and car are null unless a test fills
     * them.
     */
    private static ParkingRecordItem record(long startTs, long duration) {
        ParkingRecordItem item = new ParkingRecordItem();
        item.startTs = startTs;
        item.duration = duration;
        return item;
    }

    private static String stat(Activity page, int layoutId) {
        return text(page.findViewById(layoutId), R.id.tv_parking_stat_value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
