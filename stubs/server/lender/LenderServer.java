/*
 * Stand-in for the lender's server (it can't be had here): a small working replacement on
 * OkHttp's MockWebServer (a plain HTTP server with a dispatcher), bound to 127.0.0.1, with in-memory state seeded from seed.json. Only the
 * endpoints the app calls, each in a *Routes class of its area. Replies are
 * {"code":"OK"|<error code>,"message":...,"data":...}; endpoints that need a login answer HTTP 403
 * without the session cookie that appLogin sets.
 */
package lender;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LenderServer {

    public static final String COOKIE_NAME = "JSESSIONID";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static LenderServer instance;

    private final MockWebServer http = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Reply> refusals = new HashMap<>();
    private State state;

    /** The server of this JVM, started on first use; the app's base URL points at it. */
    public static synchronized LenderServer get() {
        if (instance == null) {
            try {
                instance = new LenderServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("base_url", instance.baseUrl());
        return instance;
    }

    private LenderServer() throws IOException {
        // one log line per request is more than a test run needs
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        reset();
        AccountRoutes.register(this);
        // money: balance, bills, recharge, withdraw, tickets, statistics
        MoneyRoutes.register(this);

        // direct investing: loans, invest, risk test
        InvestRoutes.register(this);

        // invest tab: current and regular products, calculator, redeem, levels
        InvestTabRoutes.register(this);

        // rewards: bonus, packets, coupons, invites
        RewardRoutes.register(this);

        // my investments: holdings, bonds, capital flows, repayment plan
        MyInvestRoutes.register(this);

        // home: overview, banners, notices
        HomeRoutes.register(this);

        // me: signing, profile, upload, FAQ, about, service phone
        MeRoutes.register(this);
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getPort() + "/";
    }

    /** How many requests have reached the server so far. */
    public int requestCount() {
        return http.getRequestCount();
    }

    /** Back to the seeded state: accounts, sessions, codes and everything else. */
    public synchronized void reset() {
        try {
            String seed = new String(Files.readAllBytes(Paths.get("stubs/server/lender/seed.json")), StandardCharsets.UTF_8);
            state = GSON.fromJson(seed, State.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        state.afterLoad();
        refusals.clear();
    }

    /** Tests: the next request to path is refused (code FAIL, message 系统繁忙, no data). */
    public synchronized void refuseNext(String path) {
        refusals.put(path, Reply.fail("FAIL", "系统繁忙"));
    }

    /** Tests: the next request to path answers with this HTTP status and no body. */
    public synchronized void failNext(String path, int status) {
        refusals.put(path, Reply.status(status));
    }

    public State state() {
        return state;
    }

    /** The last SMS code sent to this phone (also printed to the log), or null. */
    public String smsCode(String phone) {
        return state.smsCodes.get(phone);
    }

    // ---- routing ----

    interface Handler {
        Object handle(Call call) throws Reply;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean login;
        final Handler handler;

        Route(String method, String path, boolean login, Handler handler) {
            this.method = method;
            this.parts = path.split("/");
            this.login = login;
            this.handler = handler;
        }

        List<String> match(String method, String path) {
            String[] p = path.split("/");
            if (!this.method.equals(method) || p.length != parts.length) {
                return null;
            }
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (parts[i].equals("*")) {
                    vars.add(p[i]);
                } else if (!parts[i].equals(p[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    /** A route open to anyone; a '*' segment matches any one segment (Call.var(i)). */
    void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A route for a logged-in user (Call.user), else HTTP 403. */
    void user(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** What a request carries, decoded. */
    static class Call {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject json;
        byte[] body;
        String contentType;
        String session;
        Account user;
        List<String> vars;
        Map<String, String> responseHeaders = new LinkedHashMap<>();

        String var(int i) {
            return vars.get(i);
        }

        /** A query, form or JSON parameter; null when absent. */
        String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                return json.get(name).getAsString();
            }
            return null;
        }

        double money(String name) throws Reply {
            try {
                return Double.parseDouble(param(name));
            } catch (RuntimeException e) {
                throw Reply.fail("VALIDATE_FAIL", "金额格式不正确");
            }
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** A reply other than OK data: an error code and message, an HTTP status, or a redirect. */
    static class Reply extends Exception {
        final int status;
        final Object body;
        final String location;

        private Reply(int status, Object body, String location) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.location = location;
        }

        static Reply fail(String code, String message) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("message", message);
            m.put("data", null);
            return new Reply(200, m, null);
        }

        static Reply status(int status) {
            return new Reply(status, null, null);
        }

        static Reply redirect(String location) {
            return new Reply(302, null, location);
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "OK");
        m.put("message", "成功");
        m.put("data", data);
        return m;
    }

    /** One page of rows as the app's paged beans read it. */
    static Map<String, Object> page(List<?> all, Call call) {
        int size = Math.max(1, call.intParam("pageSize", 20));
        // the app sends the page number as pageNum
        int cur = Math.max(1, call.intParam("pageNum", call.intParam("curPage", 1)));
        int from = Math.min(all.size(), (cur - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rows", new ArrayList<>(all.subList(from, to)));
        m.put("size", to - from);
        m.put("maxPage", Math.max(1, (all.size() + size - 1) / size));
        m.put("curPage", cur);
        m.put("start", from);
        m.put("totalRecords", all.size());
        m.put("limit", size);
        return m;
    }

    // ---- HTTP ----

    private MockResponse handle(RecordedRequest request) {
        MockResponse response = new MockResponse();
        Call call = new Call();
        try {
            call.method = request.getMethod();
            URI uri = URI.create(request.getPath());
            // the app's paths may carry an escaped '?' (%3F)
            String raw = URLDecoder.decode(uri.getRawPath(), "UTF-8").substring(1);
            String query = uri.getRawQuery();
            int q = raw.indexOf('?');
            if (q >= 0) {
                query = raw.substring(q + 1) + (query == null ? "" : "&" + query);
                raw = raw.substring(0, q);
            }
            call.path = raw;
            parseForm(query, call.params);
            call.contentType = request.getHeader("Content-Type");
            call.body = request.getBody().readByteArray();
            if (call.contentType != null && call.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(call.body, StandardCharsets.UTF_8), call.params);
            } else if (call.contentType != null && call.contentType.startsWith("application/json") && call.body.length > 0) {
                call.json = new JsonParser().parse(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            call.session = cookie(request.getHeader("Cookie"));
            Object result;
            synchronized (this) {
                if (refusals.containsKey(call.path)) {
                    throw refusals.remove(call.path);
                }
                call.user = call.session == null ? null : state.accounts.get(state.sessions.get(call.session));
                result = dispatch(call);
            }
            response.setResponseCode(200).setBody(GSON.toJson(result));
        } catch (Reply r) {
            response.setResponseCode(r.status).setBody(r.body == null ? "" : GSON.toJson(r.body));
            if (r.location != null) {
                response.addHeader("Location", r.location);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            response.setResponseCode(500);
        }
        for (Map.Entry<String, String> h : call.responseHeaders.entrySet()) {
            response.addHeader(h.getKey(), h.getValue());
        }
        return response.addHeader("Content-Type", "application/json;charset=UTF-8");
    }

    private Object dispatch(Call call) throws Reply {
        for (Route route : routes) {
            List<String> vars = route.match(call.method, call.path);
            if (vars != null) {
                if (route.login && call.user == null) {
                    throw Reply.status(403);
                }
                call.vars = vars;
                return route.handler.handle(call);
            }
        }
        throw Reply.status(404);
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE_NAME + "=")) {
                return p.substring(COOKIE_NAME.length() + 1);
            }
        }
        return null;
    }
}
