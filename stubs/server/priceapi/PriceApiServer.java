// Stand-in for the fuel price API that the app reads; serves /v1/fuel_price and
// /v1/fuel_7days on this machine from stubs/server/prices.csv.
package priceapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldalio.DailyFuelPriceInIndia.Constants;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PriceApiServer {

    private record Row(int priceId, LocalDate date, int cityId, String city, String state,
                       BigDecimal petrol, BigDecimal diesel) { }

    // Rows per city, oldest first; cities in order of first appearance in the file.
    private final Map<Integer, List<Row>> rowsByCity = new LinkedHashMap<>();
    private final HttpServer server;

    private PriceApiServer(List<String> lines) throws IOException {
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] f = line.split(",");
            Row row = new Row(i, LocalDate.parse(f[0]), Integer.parseInt(f[1]), f[2], f[3],
                    new BigDecimal(f[4]), new BigDecimal(f[5]));
            rowsByCity.computeIfAbsent(row.cityId(), k -> new ArrayList<>()).add(row);
        }
        rowsByCity.values().forEach(rows -> rows.sort(Comparator.comparing(Row::date)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static PriceApiServer start() throws IOException {
        PriceApiServer s = new PriceApiServer(Files.readAllLines(Path.of("stubs/server/prices.csv")));
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/v1/fuel_price") && !path.equals("/v1/fuel_7days")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            JSONObject reply;
            LocalDate date = parseDate(query.get(Constants.DATE_PARAM));
            Integer cityId = parseInt(query.get(Constants.CITY_PARAM));
            if (date == null) {
                reply = error("missing or malformed " + Constants.DATE_PARAM + " (expected yyyy-MM-dd)");
            } else if (path.equals("/v1/fuel_price")) {
                reply = ok(latestPrices(date));
            } else if (cityId == null) {
                reply = error("missing or malformed " + Constants.CITY_PARAM + " (expected an integer)");
            } else {
                reply = ok(lastSevenDays(cityId, date));
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private JSONArray latestPrices(LocalDate date) {
        JSONArray data = new JSONArray();
        for (List<Row> rows : rowsByCity.values()) {
            int last = lastIndexOnOrBefore(rows, date);
            if (last >= 0) {
                data.put(toJson(rows, last));
            }
        }
        return data;
    }

    private JSONArray lastSevenDays(int cityId, LocalDate date) {
        JSONArray data = new JSONArray();
        List<Row> rows = rowsByCity.getOrDefault(cityId, List.of());
        for (int i = lastIndexOnOrBefore(rows, date); i >= 0 && data.length() < 7; i--) {
            data.put(toJson(rows, i));
        }
        return data;
    }

    private static int lastIndexOnOrBefore(List<Row> rows, LocalDate date) {
        int found = -1;
        for (int i = 0; i < rows.size() && !rows.get(i).date().isAfter(date); i++) {
            found = i;
        }
        return found;
    }

    // The change is measured against the latest row of the same city strictly before this one's date.
    private static JSONObject toJson(List<Row> rows, int index) {
        Row row = rows.get(index);
        Row prev = null;
        for (int i = index - 1; i >= 0 && prev == null; i--) {
            if (rows.get(i).date().isBefore(row.date())) {
                prev = rows.get(i);
            }
        }
        BigDecimal pDiff = prev == null ? BigDecimal.ZERO : row.petrol().subtract(prev.petrol());
        BigDecimal dDiff = prev == null ? BigDecimal.ZERO : row.diesel().subtract(prev.diesel());
        return obj("priceId", String.valueOf(row.priceId()), "cityId", String.valueOf(row.cityId()),
                "cityName", row.city(), "stateName", row.state(),
                "pPrice", money(row.petrol()), "dPrice", money(row.diesel()),
                "pDiff", money(pDiff), "dDiff", money(dDiff), "priceDate", row.date().toString());
    }

    private static String money(BigDecimal value) {
        return value.setScale(2).toPlainString();
    }

    private static JSONObject ok(JSONArray data) {
        return obj("responseState", obj("error", "false"), "responseData", data);
    }

    private static JSONObject error(String message) {
        return obj("responseState", obj("error", "true", "message", message));
    }

    // Built from a map because Android's JSONObject.put throws a checked JSONException.
    private static JSONObject obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static LocalDate parseDate(String text) {
        try {
            return text == null ? null : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Integer parseInt(String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
