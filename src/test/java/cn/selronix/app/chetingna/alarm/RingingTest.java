/*
 * Checks what happens when a reminder goes off. The receiver starts RingAlarmService, which plays
 * sound and vibrates as the stored alarm asks. The ring page and the stop triggers (the cancel
 * button, screen off, a time limit) end the ringing. Shared statics are reset through
 * ReminderJobsTest, media players are collected as the shadow creates them, and deliver reproduces
 * the alarm broadcast and runs the service that the broadcast starts.
 */
package cn.selronix.app.chetingna.alarm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;
import cn.selronix.app.chetingna.alarm.service.ActivateAlarmWorker;
import cn.selronix.app.chetingna.alarm.service.AlarmBroadcastReceiver;
import cn.selronix.app.chetingna.alarm.service.RingAlarmService;
import cn.selronix.app.chetingna.alarm.view.RingAlarmActivity;
import cn.selronix.app.chetingna.alarm.view.SetAlarmActivity;
import cn.selronix.app.chetingna.main.view.MainActivity;

import static cn.selronix.app.chetingna.alarm.ReminderJobsTest.idle;
import static cn.selronix.app.chetingna.alarm.ReminderJobsTest.storeAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reminder rings: sound, vibration, the ring page, and what stops it. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Every MediaPlayer created in the test, in creation order, so the i-th ring's player is
     * players.get(i).
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ShadowVibrator vibrator;

    @Before
    public void setUp() throws Exception {
        ReminderJobsTest.resetStatics();
        // Registers the default alarm sound with the shadow player so that it can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(120_000, 0)); // longer than a ring: the looping shadow never loops
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** The DELIVER_ALARM broadcast: a wake lock, then the ring service started in the foreground. */
    private ServiceController<RingAlarmService> deliver() {
        new AlarmBroadcastReceiver().onReceive(app, new Intent("cn.selronix.app.chetingna.DELIVER_ALARM"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RingAlarmService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        return Robolectric.buildService(RingAlarmService.class, start).create().startCommand(0, 1);
    }

    private static String started(MainActivity main) {
        // getNextStartedActivity consumes the start it returns, so each call sees only launches
        // since the previous call. It returns null when there are none.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void ringShowRingPageAndCancel() {
        ReminderJobsTest.parking();
        // Due now, with sound and vibration on. Volume 5 is the level expected back after the
        // service is destroyed.
        storeAlarm(System.currentTimeMillis(), true, true);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ServiceController<RingAlarmService> service = deliver();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification uses channel 621, and its content intent opens the ring
        // page.
        assertEquals("621", notification.getChannelId());
        assertEquals(RingAlarmActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(vibrator.isVibrating());

        // The app is in front: the ring page comes up through MainActivity.
        Intent ring = shadowOf(main).getNextStartedActivity();
        ActivityController<RingAlarmActivity> pageController = Robolectric.buildActivity(RingAlarmActivity.class, ring).setup();
        RingAlarmActivity page = pageController.get();
        // The plate text is the province abbreviation followed by the plate number from parking().
        assertEquals("粤B12345", ReminderJobsTest.text(page, R.id.tv_car_info));

        // The volume is lowered while ringing; after destroy below, it must be 5 again.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        page.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(player.isPlaying());
        assertFalse(vibrator.isVibrating());
        // Cancel clears the stored alarm as well as silencing it.
        assertNull(CurrentAlarmStore.getCurrentAlarm());
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The volume is checked only after destroy has run the service's onDestroy.
        service.destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Once destroyed the page no longer refreshes the parking info (the main screen goes first: it reads
        // the database 500 ms after start).
        mainController.pause().stop().destroy();
        pageController.pause().stop().destroy();
        // A different car is written and two seconds pass; the destroyed page must still show the
        // old plate.
        MMKV.defaultMMKV().encode("CURR_PARKING_RECORD", "{\"startTs\":1,\"provinceAbbr\":\"京\",\"plateNum\":\"A1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("粤B12345", ReminderJobsTest.text(page, R.id.tv_car_info));
    }

    @Test
    public void screenOffOrAMinuteStopsRinging() {
        // Round 0 stops the ring with a screen-off broadcast and round 1 by waiting. Each round
        // rings anew with its own player.
        for (int i = 0; i < 2; i++) {
            storeAlarm(System.currentTimeMillis(), true, true);
            ServiceController<RingAlarmService> service = deliver();
            // The page has to be running for the checks below that it finishes.
            RingAlarmActivity page = Robolectric.buildActivity(RingAlarmActivity.class).setup().get();
            if (i == 0) {
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                idle();
            } else {
                // Still playing at 59 s and stopped after 61 s, so the time limit lies between the
                // two.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
                assertTrue(players.get(i).isPlaying());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            assertFalse(players.get(i).isPlaying());
            assertFalse(vibrator.isVibrating());
            assertNull(CurrentAlarmStore.getCurrentAlarm());
            assertTrue(page.isFinishing());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    private void runWorker() {
        // Calls doWork directly on a hand-built worker, because resetStatics gives WorkManager
        // executors that never run anything.
        new ActivateAlarmWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    @Test
    public void inBackgroundTheWorkerAsksForRingPage() {
        storeAlarm(System.currentTimeMillis(), false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty process list makes the app look not in front, so delivery itself starts no
        // activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        deliver();
        assertNull(started(main));
        runWorker();
        assertEquals(RingAlarmActivity.class.getName(), started(main));
        // With a ring page now running, a second worker run must start nothing.
        Robolectric.buildActivity(RingAlarmActivity.class).setup();
        runWorker();
        assertNull(started(main));
    }

    @Test
    public void noStoredReminderRingsNothing() {
        ServiceController<RingAlarmService> service = deliver();
        // The foreground start is honoured, then the service leaves at once.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(RingAlarmService.isRinging);
        // No audio focus was requested and no player was created.
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        assertTrue(players.isEmpty());
        service.destroy();
    }

    @Test
    public void secondFocusCallbackDoesNotRingTwice() {
        // Sound on and vibration off, so the service requests audio focus, which the test reaches
        // below.
        storeAlarm(System.currentTimeMillis(), true, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        deliver();
        assertEquals(RingAlarmActivity.class.getName(), started(main));
        // A second AUDIOFOCUS_GAIN delivered by hand must neither create another player nor launch
        // the ring page again.
        shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener()
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, players.size());
        assertNull(started(main));
    }

    @Test
    public void setAndCancelFindTheSameAlarm() {
        // Saving with the page's default values schedules one alarm. After it rings, the cancel
        // broadcast must remove that same alarm.
        Robolectric.buildActivity(SetAlarmActivity.class).setup().get().findViewById(R.id.btn_save_alarm).performClick();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        deliver();
        // The broadcast reaches registered receivers on the main looper, hence the idle before
        // checking.
        app.sendBroadcast(new Intent("cn.selronix.app.chetingna.CANCEL_ALARM"));
        idle();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
