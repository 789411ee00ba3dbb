// Stand-in for the app's backend: the oil prices of /ctn/oil-price, computed from oil_price.txt.
package cn.selronix.app.chetingna.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个省一行基准价（元/升），加上一串调价窗口（日期和每升变动的分数）。
 * 某天的价格 = 基准价 + 当天及以前所有窗口的变动之和，四种油同涨同跌。
 */
class OilPriceTable {
    /** 去掉省份全称的后缀，长的在前 */
    private static final String[] SUFFIXES = {
            "维吾尔自治区", "壮族自治区", "回族自治区", "特别行政区", "自治区", "省", "市"};
    private static final int TREND_SIZE = 10;

    /** 简称 -> {n0, n92, n95, n98}，单位分 */
    private final Map<String, int[]> basePrices = new LinkedHashMap<>();
    private final List<LocalDate> adjustDates = new ArrayList<>();
    private final List<Integer> adjustDeltas = new ArrayList<>();

    OilPriceTable(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\\|");
            if (f[0].equals("P")) {
                basePrices.put(f[1], new int[] {toFen(f[2]), toFen(f[3]), toFen(f[4]), toFen(f[5])});
            } else if (f[0].equals("A")) {
                adjustDates.add(LocalDate.parse(f[1]));
                adjustDeltas.add(Integer.parseInt(f[2]));
            }
        }
    }

    /** 省份（全称或简称）在 today 的油价数据；不认识的省份返回 null */
    Map<String, Object> query(String province, LocalDate today) {
        String city = shortName(province);
        int[] base = basePrices.get(city);
        if (base == null) {
            return null;
        }

        // 当天及以前的窗口数，以及累计变动
        int done = 0;
        int delta = 0;
        while (done < adjustDates.size() && !adjustDates.get(done).isAfter(today)) {
            delta += adjustDeltas.get(done);
            done++;
        }

        Map<String, Object> currPrice = new LinkedHashMap<>();
        currPrice.put("ts", System.currentTimeMillis() / 1000);
        currPrice.put("city", city);
        currPrice.put("n0", toYuan(base[0] + delta));
        currPrice.put("n92", toYuan(base[1] + delta));
        currPrice.put("n95", toYuan(base[2] + delta));
        currPrice.put("n98", toYuan(base[3] + delta));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curr_price", currPrice);
        if (done < adjustDates.size()) {
            LocalDate next = adjustDates.get(done);
            Map<String, Object> window = new LinkedHashMap<>();
            window.put("date", next.toString());
            window.put("remain_day", (int) (next.toEpochDay() - today.toEpochDay()));
            data.put("next_window", window);
        }

        // 最近 10 次调价后的 92 号价格（分），按时间先后
        List<Map<String, Object>> trend = new ArrayList<>();
        int price = base[1] + delta;
        for (int i = done - 1; i >= 0 && trend.size() < TREND_SIZE; i--) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("ts", adjustDates.get(i).atStartOfDay(ChetingnaServer.ZONE).toEpochSecond());
            item.put("price", price);
            trend.add(0, item);
            price -= adjustDeltas.get(i);
        }
        data.put("trend_list", trend);
        return data;
    }

    private static String shortName(String province) {
        for (String suffix : SUFFIXES) {
            if (province.endsWith(suffix) && province.length() > suffix.length()) {
                return province.substring(0, province.length() - suffix.length());
            }
        }
        return province;
    }

    private static int toFen(String yuan) {
        return Math.round(Float.parseFloat(yuan) * 100);
    }

    private static String toYuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
