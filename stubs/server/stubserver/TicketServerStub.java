// Stand-in for the factory's PC-side ticket server. That server is not ours and can't be had; this
// plain HTTP server on 127.0.0.1 answers the app's urls (/ticket/<url>) from stubs/server/data.json
// so the app can run and be tested. The format of data.json is described in its "_about" entry.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketServerStub {

    static final String DEFAULT_DATA = "stubs/server/data.json";
    static final String PREFIX = "/ticket/";
    /** Status codes: 1 success, 3 no matching record / unknown url, 4 refused. */
    static final int OK = 1, NO_RECORD = 3, REFUSED = 4;
    static final String[] MESSAGE_FIELDS = {"rowId", "messageType", "messageData", "memo", "makeUserid",
            "makeUsername", "deptName", "makeDate", "recUserid", "recUsername", "isRead", "requestStatus"};

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();

    /** Arguments: [port (default 8080, 0 = a free port)] [data file (default stubs/server/data.json)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TicketServerStub stub = new TicketServerStub(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("TicketServerStub listening on 127.0.0.1 port " + stub.getPort());
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the default data file. */
    public static TicketServerStub start(int port) throws IOException {
        return new TicketServerStub(port, DEFAULT_DATA);
    }

    TicketServerStub(int port, String dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The params of every call made to this url so far, in order. */
    public synchronized List<Map<String, String>> calls(String url) {
        return new ArrayList<>(calls.getOrDefault(url, Collections.<Map<String, String>>emptyList()));
    }

    /** The live rows this url answers from (following rowsOf); an empty new array if it has none. */
    public synchronized JSONArray rows(String url) {
        Object entry = data.opt(url);
        if (entry instanceof JSONArray) return (JSONArray) entry;
        if (entry instanceof JSONObject) {
            JSONObject cfg = (JSONObject) entry;
            if (cfg.has("rowsOf")) return rows(cfg.optString("rowsOf"));
            JSONArray rows = cfg.optJSONArray("rows");
            if (rows != null) return rows;
        }
        return new JSONArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String url = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            synchronized (this) {
                reply = answer(url, params).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String url, Map<String, String> p) throws JSONException {
        calls.computeIfAbsent(url, k -> new ArrayList<>()).add(p);
        Object entry = data.opt(url);
        JSONObject cfg = entry instanceof JSONArray ? new JSONObject().put("rows", entry)
                : entry instanceof JSONObject ? (JSONObject) entry : null;
        if (cfg == null) return reply(NO_RECORD, "unknown url: " + url);
        boolean save = cfg.optBoolean("save");
        if (save) System.out.println("[TicketServerStub] " + url + " " + p);
        JSONArray rows = rows(url);
        JSONObject row;
        switch (url) {
            case "login":
                row = find(rows, "empId", p.get("empId"));
                return row != null && row.optString("password").equals(p.get("password"))
                        ? reply(OK, row) : reply(REFUSED, "wrong user or password");
            case "checkUserMobile":
                return find(rows, "empId", p.get("empId")) != null ? reply(OK, "ok") : reply(REFUSED, "unknown user");
            case "checkManagerPassword":
                for (int i = 0; i < rows.length(); i++) {
                    row = rows.getJSONObject(i);
                    if (row.optString("userType").equals("2") && row.optString("password").equals(p.get("password"))) {
                        return reply(OK, "ok");
                    }
                }
                return reply(REFUSED, "wrong manager password");
            case "modify_password":
                row = find(rows, "empId", p.get("empId"));
                if (row == null || !row.optString("password").equals(p.get("oldPassword"))) {
                    return reply(REFUSED, "old password wrong");
                }
                row.put("password", p.get("password"));
                return reply(OK, "ok");
            case "getAppPara":
                return reply(OK, appPara(rows));
            case "loopHaveNewMessage":
                return reply(OK, new JSONObject().put("messageQty", query(cfg, rows, p).length()));
            case "sendOneMessage":
                row = new JSONObject();
                for (String field : MESSAGE_FIELDS) row.put(field, "");
                row.put("isRead", "0");
                for (Map.Entry<String, String> e : p.entrySet()) row.put(e.getKey(), e.getValue());
                rows.put(row);
                return reply(OK, "ok");
            case "signHaveRead":
            case "acceptRequest":
            case "notAcceptRequest":
                row = find(rows, "rowId", p.get("rowId"));
                if (row == null) return reply(NO_RECORD, "no such message");
                row.put("isRead", "1");
                if (url.equals("acceptRequest")) row.put("requestStatus", "1");
                if (url.equals("notAcceptRequest")) row.put("requestStatus", "2");
                return reply(OK, "ok");
            default:
                if (save) return reply(OK, cfg.has("reply") ? cfg.get("reply") : "ok");
                JSONArray found = query(cfg, rows, p);
                if (!cfg.optBoolean("one")) return reply(OK, found);
                return found.length() > 0 ? reply(OK, found.get(0)) : reply(NO_RECORD, "no matching record");
        }
    }

    /** The rows whose fields equal every non-blank param naming one of them (minus "ignore"), and "where". */
    private static JSONArray query(JSONObject cfg, JSONArray rows, Map<String, String> p) throws JSONException {
        JSONObject where = cfg.optJSONObject("where");
        String ignore = String.valueOf(cfg.optJSONArray("ignore"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, String> e : p.entrySet()) {
                String key = e.getKey(), value = e.getValue();
                if (value.trim().isEmpty() || !row.has(key) || ignore.contains("\"" + key + "\"")) continue;
                match &= String.valueOf(row.get(key)).equals(value);
            }
            for (Iterator<String> it = where == null ? null : where.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                match &= row.optString(key).equals(where.optString(key));
            }
            if (match) found.put(row);
        }
        return found;
    }

    private static JSONObject find(JSONArray rows, String field, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value != null && row.optString(field).equals(value)) return row;
        }
        return null;
    }

    /** serverDate is today; para27, para29 and para30 (the licence) are always empty. */
    private static JSONObject appPara(JSONArray rows) throws JSONException {
        JSONObject r = new JSONObject(rows.length() > 0 ? rows.getJSONObject(0).toString() : "{}");
        for (int i = 1; i <= 30; i++) {
            if (!r.has("para" + i)) r.put("para" + i, "");
        }
        if (!r.has("dingzhiCo")) r.put("dingzhiCo", "");
        r.put("para27", "").put("para29", "").put("para30", "");
        r.put("serverDate", LocalDate.now().toString());
        return r;
    }

    /** {"status":N,"content":X}; a row's password never leaves the server. */
    private static JSONObject reply(int status, Object content) throws JSONException {
        if (content instanceof JSONObject && ((JSONObject) content).has("password")) {
            JSONObject copy = new JSONObject(content.toString());
            copy.remove("password");
            content = copy;
        }
        if (content instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) content).length(); i++) {
                copy.put(reply(OK, ((JSONArray) content).get(i)).get("content"));
            }
            content = copy;
        }
        return new JSONObject().put("status", status).put("content", content);
    }
}
