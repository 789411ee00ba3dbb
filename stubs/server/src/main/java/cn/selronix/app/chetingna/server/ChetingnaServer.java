// Stand-in for the app's backend: a small local HTTP server answering the paths the app requests
// through BizProtoUtils, with data from the files in src/main/resources.
// Start (from the project root):
//   mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args="18080"
// Arguments: [port (default 18080)] [province of addr_info (default 广东省)]
package cn.selronix.app.chetingna.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local JSON backend: main binds a loopback port and sends every path to handle, which dispatches
 * five fixed paths. It wraps a normal result as result 0 with data, a BizException as its own code
 * and message, and any other RuntimeException as result 500, in each case with HTTP status 200, so
 * clients must read result. The calendar, dev-msg and car-brand handlers reread their resource
 * files on each request, while oil prices are loaded once at construction; lines are UTF-8, blank
 * and # lines are skipped, and fields split on |. The calendar and oil price use today in
 * Asia/Shanghai, and an unknown path gives result 404.
 */
public class ChetingnaServer {
    /** 服务端的“今天”按北京时间算 */
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** 接口出错时的 result */
    private static final int RESULT_UNKNOWN_PATH = 404;
    private static final int RESULT_BAD_INPUT = 400;

    private final String nation = "CN";
    private final String province;
    private final OilPriceTable oilPrices = new OilPriceTable(readLines("oil_price.txt"));

    /** 一个请求的错误：result 非 0，msg 给出原因 */
    static class BizException extends Exception {
        final int result;

        BizException(int result, String msg) {
            super(msg);
            this.result = result;
        }
    }

    ChetingnaServer(String province) {
        this.province = province;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String province = args.length > 1 ? args[1] : "广东省";
        ChetingnaServer server = new ChetingnaServer(province);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("chetingna-server listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> rsp = new LinkedHashMap<>();
        try {
            Object data = dispatch(exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()));
            rsp.put("result", 0);
            rsp.put("msg", "");
            rsp.put("error_msg", "");
            rsp.put("data", data);
        } catch (BizException e) {
            rsp.put("result", e.result);
            rsp.put("msg", e.getMessage());
            rsp.put("error_msg", e.getMessage());
            rsp.put("data", new LinkedHashMap<>());
        } catch (RuntimeException e) {
            rsp.put("result", 500);
            rsp.put("msg", "服务器内部错误");
            rsp.put("error_msg", e.toString());
            rsp.put("data", new LinkedHashMap<>());
        }
        byte[] body = GSON.toJson(rsp).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> result " + rsp.get("result"));
    }

    private Object dispatch(String path, Map<String, String> query) throws BizException {
        switch (path) {
            case "/ctn/config":
                return config();
            case "/common/calendar":
                return calendar(LocalDate.now(ZONE));
            case "/ctn/dev-msg":
                return devMsg();
            case "/ctn/oil-price":
                return oilPrice(query.get("nation"), query.get("province"));
            case "/ctn/car-brand":
                return carBrand();
            default:
                throw new BizException(RESULT_UNKNOWN_PATH, "未知接口: " + path);
        }
    }

    private Map<String, Object> config() {
        Map<String, Object> addrInfo = new LinkedHashMap<>();
        addrInfo.put("nation", nation);
        addrInfo.put("province", province);
        Map<String, Object> switchInfo = new LinkedHashMap<>();
        switchInfo.put("calendar", 1);
        Map<String, Object> adConfig = new LinkedHashMap<>();
        adConfig.put("main_pos_id", "1000000001");
        adConfig.put("calendar_pos_id", "1000000002");
        adConfig.put("map_pos_id", "1000000003");

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("addr_info", addrInfo);
        data.put("switch_info", switchInfo);
        data.put("ad_config", adConfig);
        return data;
    }

    private Map<String, Object> calendar(LocalDate today) {
        Solar solar = Solar.fromYmd(today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        Lunar lunar = solar.getLunar();
        Map<String, Object> calendar = new LinkedHashMap<>();
        calendar.put("date", today.toString());
        calendar.put("day", String.valueOf(today.getDayOfMonth()));
        calendar.put("lunar", lunar.getMonthInChinese() + "月" + lunar.getDayInChinese());
        calendar.put("lunarYear", lunar.getYearInGanZhi() + "年");
        calendar.put("animalsYear", lunar.getYearShengXiao() + "年");
        calendar.put("weekday", "星期" + solar.getWeekInChinese());

        // 每行：月-日|年份|事件|年份|事件...
        List<Map<String, Object>> events = new ArrayList<>();
        String key = String.format("%02d-%02d", today.getMonthValue(), today.getDayOfMonth());
        for (String[] f : readRows("history_events.txt")) {
            if (!f[0].equals(key)) {
                continue;
            }
            // Fields after the date key are taken as year/title pairs: a row with key 03-12 and
            // four further fields yields two events, each dated with today's month and day; an
            // unpaired last field is skipped.
            for (int i = 1; i + 1 < f.length; i += 2) {
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("date", f[i] + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日");
                event.put("title", f[i + 1]);
                events.add(event);
            }
        }

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("calendar", calendar);
        data.put("day_event", events);
        return data;
    }

    private Map<String, Object> devMsg() {
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (String[] f : readRows("dev_msg.txt")) {
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("tag", f[0]);
            msg.put("msg", f[1]);
            msg.put("url", f[2]);
            msgs.add(msg);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg_list", msgs);
        return data;
    }

    private Map<String, Object> oilPrice(String nation, String province) throws BizException {
        // 选了省份后 app 传空的 nation，只按省份查
        if (nation != null && !nation.isEmpty() && !nation.equalsIgnoreCase("CN") && !nation.equals("中国")) {
            throw new BizException(RESULT_BAD_INPUT, "不支持的国家: " + nation);
        }
        if (province == null || province.trim().isEmpty()) {
            throw new BizException(RESULT_BAD_INPUT, "缺少参数 province");
        }
        Map<String, Object> data = oilPrices.query(province.trim(), LocalDate.now(ZONE));
        if (data == null) {
            throw new BizException(RESULT_BAD_INPUT, "未知省份: " + province);
        }
        return data;
    }

    private Map<String, Object> carBrand() {
        List<Map<String, Object>> brands = new ArrayList<>();
        for (String[] f : readRows("car_brands.txt")) {
            Map<String, Object> brand = new LinkedHashMap<>();
            brand.put("id", f[0]);
            brand.put("brand_name", f[1]);
            brand.put("brand_logo", "https://app.example/logo/" + f[3] + ".png");
            brand.put("first_letter", f[2]);
            brands.add(brand);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("brand_list", brands);
        return data;
    }

    /** 解析查询串，键和值都按 UTF-8 做 URL 解码 */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** 数据文件里以 | 分隔的行 */
    static List<String[]> readRows(String name) {
        List<String[]> rows = new ArrayList<>();
        for (String line : readLines(name)) {
            rows.add(line.split("\\|"));
        }
        return rows;
    }

    /** 数据文件的行，跳过空行和 # 开头的注释 */
    static List<String> readLines(String name) {
        List<String> lines = new ArrayList<>();
        try (InputStream in = ChetingnaServer.class.getResourceAsStream("/" + name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        return lines;
    }
}
