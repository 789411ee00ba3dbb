/*
 * Prepares process-wide services when the app process starts, before any activity or service of
 * the app runs.
 */
package cn.selronix.app.chetingna;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;

/**
 * 应用入口：初始化工具库、MMKV、数据库上下文、全局配置和 WorkManager。
 * 这里不访问数据库，AppDatabase 在第一次使用时才建库。
 */
public class ChetingnaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.init(this);
        MMKV.initialize(this);
        AppDatabase.init(this);
        // Builds the backend client that AppConfig.load and refresh use, so it has to run before
        // either of them.
        AppConfig.init(this);
        initWorkManager();
    }

    /**
     * 正式打包时 androidx.startup 会先初始化 WorkManager，再次初始化会抛 IllegalStateException，
     * 此时沿用已有的实例即可。
     */
    private void initWorkManager() {
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException e) {
            // 已经初始化过
        }
    }
}
