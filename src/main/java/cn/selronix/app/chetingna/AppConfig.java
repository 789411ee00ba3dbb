/*
 * Holds the app-wide configuration in static fields. init builds the BizProtoUtils client from the
 * server_base_url string; load or refresh then fetch /ctn/config and turn the answer into a
 * ConfigData. The three getters read the latest parsed object and return null until a fetch has
 * succeeded. load also sets the loaded flag and posts the "global_config_loaded" string on the
 * default EventBus, while refresh only swaps the data. Province data is read once from a raw
 * resource and handed out as copies.
 */
package cn.selronix.app.chetingna;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selronix.app.chetingna.common.model.ProvinceItem;
import cn.selronix.common.net.BizProtoUtils;

/**
 * 全局配置：后台接口 /ctn/config 下发的地区、开关和广告位，以及本地的省份列表。
 */
public class AppConfig {
    private static final String CONFIG_PATH = "/ctn/config";

    /**
     * Public and writable: TestSupport replaces it with a client for its own server. init must run
     * before load or refresh, which use it without a null check.
     */
    public static BizProtoUtils bizProto;

    private static Context appContext;
    private static ConfigData config;
    private static boolean loaded;
    private static ProvinceItem[] provinces;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        bizProto = new BizProtoUtils(appContext.getString(R.string.server_base_url));
    }

    /**
     * 先读缓存再走网络，每次成功都保存配置并发出 "global_config_loaded"。
     */
    public static void load() {
        bizProto.request(CONFIG_PATH, BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK, new BizProtoUtils.LoggingListener() {
            @Override
            public void onSucceeded(Map<String, Object> data, boolean isLocalCache) {
                // The map is written back to JSON and parsed again so that Gson can fill
                // ConfigData's snake_case fields. isLocalCache is ignored, so cached and fresh
                // answers are handled the same way.
                config = GsonUtils.fromJson(GsonUtils.toJson(data), ConfigData.class);
                loaded = true;
                EventBus.getDefault().post("global_config_loaded");
            }
        });
    }

    /**
     * 只走网络重新拉取配置并保存。
     */
    public static void refresh() {
        bizProto.request(CONFIG_PATH, BizProtoUtils.Strategy.STRATEGY_NETWORK_ONLY, new BizProtoUtils.LoggingListener() {
            @Override
            public void onSucceeded(Map<String, Object> data, boolean isLocalCache) {
                // Unlike load, this sets neither the loaded flag nor posts the event, so
                // subscribers are not told about the new values.
                config = GsonUtils.fromJson(GsonUtils.toJson(data), ConfigData.class);
            }
        });
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static AddrInfo getAddrInfo() {
        return config == null ? null : config.addr_info;
    }

    public static SwitchInfo getSwitchInfo() {
        return config == null ? null : config.switch_info;
    }

    public static AdConfigInfo getAdConfigInfo() {
        return config == null ? null : config.ad_config;
    }

    /**
     * 全国 34 个省级行政区（简称、车牌简称、拼音），每次返回新的列表和新的对象，调用方可以随意排序修改。
     */
    public static List<ProvinceItem> getProvinces() {
        // Parsed on the first call only. Later calls copy from this cached array, so edits to the
        // returned items never reach it.
        if (provinces == null) {
            provinces = GsonUtils.fromJson(ResourceUtils.readRaw2String(R.raw.provinces), ProvinceItem[].class);
        }
        List<ProvinceItem> items = new ArrayList<>(provinces.length);
        for (ProvinceItem item : provinces) {
            items.add(new ProvinceItem(item.name, item.abbr, item.pinyin_name));
        }
        return items;
    }

    private static class ConfigData {
        AddrInfo addr_info;
        SwitchInfo switch_info;
        AdConfigInfo ad_config;
    }

    public static class AddrInfo {
        public String nation;
        public String province;
    }

    public static class SwitchInfo {
        public int calendar;
    }

    public static class AdConfigInfo {
        public String main_pos_id;
        public String calendar_pos_id;
        public String map_pos_id;
    }
}
