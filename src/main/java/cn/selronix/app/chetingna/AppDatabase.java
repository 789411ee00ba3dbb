/*
 * Keeps one process-wide ObjectBox store, built from MyObjectBox's model and reached only through
 * getBoxStore.
 */
package cn.selronix.app.chetingna;

import android.content.Context;

import io.objectbox.BoxStore;

/**
 * ObjectBox 数据库入口。init 只记下上下文，BoxStore 在第一次 getBoxStore 时才创建。
 */
public class AppDatabase {
    private static Context appContext;
    private static BoxStore boxStore;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers cannot build two stores. init must have run first, or
     * a null context is passed to the builder.
     */
    public static synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(appContext).build();
        }
        return boxStore;
    }
}
