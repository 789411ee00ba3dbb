/*
 * Wraps one worker whose only job is to ask RingAlarmService to bring up the ring page. Static
 * helpers put it into WorkManager under two unique names, so a one-time run and a periodic run can
 * exist side by side.
 */
package cn.selronix.app.chetingna.alarm.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * 闹钟响铃时请求拉起响铃页面：enqueue 立即执行一次，schedule 每 15 分钟执行一次，cancel 全部取消。
 */
public class ActivateAlarmWorker extends Worker {
    private static final String ONE_TIME_WORK_NAME = "activate_alarm_once";
    private static final String PERIODIC_WORK_NAME = "activate_alarm_periodic";

    public ActivateAlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(Context context) {
        // REPLACE drops any pending one-time run, so repeated calls leave at most one run queued.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ActivateAlarmWorker.class).build();
        WorkManager.getInstance(context).enqueueUniqueWork(ONE_TIME_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    public static void schedule(Context context) {
        // 15 minutes is the shortest period WorkManager accepts. KEEP leaves an existing schedule
        // untouched, so calling this again does not restart its timing.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ActivateAlarmWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void cancel(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.cancelUniqueWork(ONE_TIME_WORK_NAME);
        workManager.cancelUniqueWork(PERIODIC_WORK_NAME);
    }

    @NonNull
    @Override
    public Result doWork() {
        RingAlarmService.requestAlarmActivityLaunch();
        // Returns success whether or not a page was launched, so the periodic run keeps going.
        return Result.success();
    }
}
