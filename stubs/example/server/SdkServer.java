// Stand-in for the SDK's servers: login, passport, payments and store on one HTTP server on 127.0.0.1.
// Test controls: failNext(path, errorCode, msg) makes the next request to path answer result 0 with msg
// and data.ERROR_CODE; setThirdPaymentOpen(open) sets what /isMobileOpen2 answers (closed at start);
// issueMigrateCode(loginAccount, pw) gives the account's migrate code (what the user center page does).
package example.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class SdkServer {
    public static final String TAG = "SdkServer";

    // Fields each endpoint's sign joins, in the client's order; KEY is the config's SECRETKEY.
    private static final Map<String, String[]> SIGNS = new HashMap<>();
    static {
        SIGNS.put("/direct_login", new String[]{"loginId", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/migrate_code", new String[]{"code", "loginId", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/facebook", new String[]{"appId", "businessToken", "accessToken", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/google", new String[]{"code", "idToken", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/twitter", new String[]{"authToken", "authSecret", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/facebook/bind", new String[]{"appId", "businessToken", "accessToken", "loginName", "loginToken", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/google/bind", new String[]{"code", "idToken", "loginName", "loginToken", "gameCode", "timeStamp", "KEY"});
        SIGNS.put("/twitter/bind", new String[]{"authToken", "authSecret", "loginName", "loginToken", "gameCode", "timeStamp", "KEY"});
        String[] unbind = {"loginName", "loginToken", "gameCode", "timeStamp", "KEY"};
        SIGNS.put("/facebook/unbind", unbind);
        SIGNS.put("/google/unbind", unbind);
        SIGNS.put("/twitter/unbind", unbind);
        SIGNS.put("/add_server", new String[]{"loginName", "timeStamp", "KEY"});
        SIGNS.put("/game_verify", new String[]{"gameId", "timeStamp", "KEY"});
        SIGNS.put("/isMobileOpen2", new String[]{"KEY", "gameId", "serverId", "roleLevel", "devicePlate", "netType", "productId", "timeStamp"});
        SIGNS.put("/google_play/submit", new String[]{"KEY", "gameId", "serverId", "loginAccount", "productId", "cpOrderId", "localMoney", "localCurrency", "timeStamp"});
        SIGNS.put("/google_play/callback", new String[]{"KEY", "purchaseData", "dataSignature", "orderId", "timeStamp"});
    }
    private static final Map<String, String> PLATFORM_OF = Map.of("facebook", "FB", "google", "GP", "twitter", "TW");

    private static class Account {
        String uid, name, token, code, pw;
        Map<String, String> binds = new HashMap<>();
    }

    private final HttpServer server;
    private final String secretKey;
    private final Map<String, Account> accounts = new HashMap<>();  // by login account
    private final Map<String, Account> devices = new HashMap<>();   // guest account by device id
    private final Map<String, Account> bound = new HashMap<>();     // by "FB:<platform id>"
    private final Map<String, Account> codes = new HashMap<>();     // by migrate code
    private final Map<String, String> orders = new HashMap<>();     // order id -> productId
    private final Set<String> delivered = new HashSet<>();
    private final Map<String, String[]> failures = new HashMap<>(); // path -> {errorCode, msg}
    private boolean thirdPaymentOpen;
    private int lastUid = 100000;

    private SdkServer() throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/riversdk_config.properties")) {
            config.load(in);
        }
        secretKey = config.getProperty("SECRETKEY");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkServer start() {
        try {
            SdkServer s = new SdkServer();
            System.setProperty("riversdk.server", "http://127.0.0.1:" + s.server.getAddress().getPort());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("SdkServer cannot start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("riversdk.server");
    }

    public synchronized void failNext(String path, int errorCode, String msg) {
        failures.put(path, new String[]{String.valueOf(errorCode), msg});
    }

    public synchronized void setThirdPaymentOpen(boolean open) {
        thirdPaymentOpen = open;
    }

    public synchronized String issueMigrateCode(String loginAccount, String pw) {
        Account a = accounts.get(loginAccount);
        a.code = "MG" + a.uid;
        a.pw = pw;
        codes.put(a.code, a);
        return a.code;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String json = new Gson().toJson(answer(path, form));
        System.out.println("[server] " + ex.getRequestHeaders().getFirst("Host") + path + " " + form + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(SIGNS.containsKey(path) ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> f) {
        if (!SIGNS.containsKey(path)) {
            return fail("unknown path " + path, null);
        }
        if (!signOk(path, f)) {
            return fail("sign error", null);
        }
        String[] failure = failures.remove(path);
        if (failure != null) {
            return fail(failure[1], map("ERROR_CODE", failure[0]));
        }
        String platform = PLATFORM_OF.get(path.split("/")[1]);
        // The platform user: the token the sign-in service gave the client.
        String platformId = "FB".equals(platform) ? f.get("accessToken") : "GP".equals(platform) ? f.get("idToken") : f.get("authToken");
        Account a;
        switch (path) {
            case "/direct_login":
                a = devices.get(f.get("loginId"));
                if (a == null) {
                    a = newAccount();
                    devices.put(f.get("loginId"), a);
                }
                return login(a);
            case "/facebook":
            case "/google":
            case "/twitter":
                a = bound.get(platform + ":" + platformId);
                if (a == null) {
                    a = newAccount();
                    a.binds.put(platform, platformId);
                    bound.put(platform + ":" + platformId, a);
                }
                return login(a);
            case "/migrate_code":
                a = codes.get(f.get("code"));
                if (a == null || !a.pw.equals(f.get("pw"))) {
                    return fail("wrong migrate code or password", null);
                }
                devices.put(f.get("loginId"), a); // the account moves to this device
                return login(a);
            case "/add_server":
                if (!accounts.containsKey(f.get("loginName"))) {
                    return fail("unknown account", null);
                }
                return ok(map("gameServerId", f.get("gameServerId"), "roleId", f.get("roleId"), "roleName", f.get("roleName")));
            case "/game_verify":
                return ok(map("version", "1.0"));
            case "/isMobileOpen2":
                return thirdPaymentOpen ? ok(map("isOpen", "1")) : fail("third-party payment is closed", null);
            case "/google_play/submit":
                if (!accounts.containsKey(f.get("loginAccount"))) {
                    return fail("unknown account", null);
                }
                String orderId = "JP" + System.currentTimeMillis() + orders.size();
                orders.put(orderId, f.get("productId"));
                return ok(map("orderId", orderId));
            case "/google_play/callback":
                String productId = orders.get(f.get("orderId"));
                if (productId == null || !productId.equals(f.get("productId"))) {
                    return fail("unknown order", null);
                }
                if (f.get("dataSignature") == null || f.get("dataSignature").isEmpty()) {
                    return fail("purchase not signed", null);
                }
                if (!delivered.add(f.get("orderId"))) {
                    return fail("order already delivered", null);
                }
                return ok(map("orderId", f.get("orderId"), "productId", productId));
            default: // {facebook,google,twitter}/{bind,unbind}
                a = accounts.get(f.get("loginName"));
                if (a == null || !a.token.equals(f.get("loginToken"))) {
                    return fail("login expired", null);
                }
                if (path.endsWith("/unbind")) {
                    String id = a.binds.remove(platform);
                    if (id == null) {
                        return fail("not bound", null);
                    }
                    bound.remove(platform + ":" + id);
                    return ok(bindInfo(a));
                }
                Account owner = bound.get(platform + ":" + platformId);
                if ((owner != null && owner != a) || (owner == null && a.binds.containsKey(platform))) {
                    return fail("already bound", null);
                }
                a.binds.put(platform, platformId);
                bound.put(platform + ":" + platformId, a);
                return ok(bindInfo(a));
        }
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(++lastUid);
        a.name = "MVFN:" + a.uid;
        accounts.put(a.name, a);
        return a;
    }

    private Map<String, Object> login(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, Object> data = bindInfo(a);
        data.putAll(map("UID", a.uid, "LOGIN_ACCOUNT", a.name, "LOGIN_TOKEN", a.token,
                "GAME_TOKEN", md5(a.uid + time + secretKey), "TIMESTAMP", time));
        return ok(data);
    }

    private Map<String, Object> bindInfo(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String p : PLATFORM_OF.values()) {
            String id = a.binds.get(p);
            data.putAll(map("IS_BIND_" + p, id == null ? "0" : "1", p + "_NAME", id == null ? "" : id,
                    p + "_ACCOUNT", id == null ? "" : id));
        }
        return data;
    }

    private boolean signOk(String path, Map<String, String> f) {
        if ("/isMobileOpen2".equals(path) && !f.containsKey("netType")) {
            // The client signs its device type and net type but sends neither: try an Android client's.
            for (String net : new String[]{"wifi", "mobile", "ethernet"}) {
                Map<String, String> g = new HashMap<>(f);
                g.put("devicePlate", "android");
                g.put("netType", net);
                if (signOk(path, g)) {
                    return true;
                }
            }
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String field : SIGNS.get(path)) {
            sb.append("KEY".equals(field) ? secretKey : f.get(field));
        }
        return md5(sb.toString()).equals(f.get("sign"));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        return map("result", 1, "msg", "success", "data", data);
    }

    private static Map<String, Object> fail(String msg, Map<String, Object> data) {
        Map<String, Object> answer = map("result", 0, "msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
