/*
 * install overwrites the single static provider, so the last call wins, and passing null turns
 * factories back off for every page that asks Holder.
 */
package cn.selronix.common;

import android.view.LayoutInflater;

/**
 * 为页面提供 LayoutInflater.Factory2。通过 Holder.install 安装，未安装时 createFactory 返回 null。
 */
public interface ViewFactoryProvider {

    LayoutInflater.Factory2 createFactory();

    class Holder {
        private static ViewFactoryProvider provider;

        public static void install(ViewFactoryProvider viewFactoryProvider) {
            provider = viewFactoryProvider;
        }

        public static LayoutInflater.Factory2 createFactory() {
            return provider == null ? null : provider.createFactory();
        }
    }
}
