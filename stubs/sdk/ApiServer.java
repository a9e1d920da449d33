package sdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's HTTP API (base path /api2/) and its sign-in service: an in-memory account store served over
 * HTTP on 127.0.0.1. Fetching the QR code's URL (wx/login/?mid=…&token=…) signs in as a phone would: it creates or
 * finds the account for mid and confirms token. Session tokens are minted by the bridge stand-in at Login.
 * Membership is always the free tier.
 */
public class ApiServer {

    public static class Account {
        public long id;
        public String mid, name_acc, rooturl, email, acode = "";
    }

    static final ObjectMapper M = new ObjectMapper();
    static final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, Long> signIns = new ConcurrentHashMap<>();   // confirmed sign-in token -> account id
    static final Map<String, Long> sessions = new ConcurrentHashMap<>();  // session token (minted at Login) -> account id
    static final AtomicLong nextId = new AtomicLong(10001);
    static MockWebServer server;

    /** Starts the server on a free port of 127.0.0.1 (once) and returns its API base URL http://127.0.0.1:port/api2/. */
    public static synchronized String start() {
        if (server == null) {
            MockWebServer s = new MockWebServer();
            s.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                            .setBody(answer(request.getRequestUrl()));
                }
            });
            try {
                s.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = s;
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/api2/";
    }

    /** The sign-in URL the login screen's QR code holds, on this server. */
    public static String qrUrl(String mid, String token) {
        return server.url("/wx/login/").newBuilder().addQueryParameter("mid", mid).addQueryParameter("token", token)
                .build().toString();
    }

    /** Finds or creates the account for a sign-in id (mid). */
    public static synchronized Account account(String mid) {
        for (Account a : accounts.values()) if (a.mid.equals(mid)) return a;
        Account a = new Account();
        a.id = nextId.getAndIncrement();
        a.mid = mid;
        a.name_acc = "u" + a.id;
        a.rooturl = a.name_acc;
        a.email = a.name_acc + "@mail.example";
        accounts.put(a.id, a);
        return a;
    }

    public static Account find(long id) {
        return accounts.get(id);
    }

    /** The account with this host name or e-mail (the part before any '#'), or null. */
    public static Account findHost(String name) {
        String n = name == null ? "" : name.split("#", 2)[0];
        for (Account a : accounts.values())
            if (a.name_acc.equalsIgnoreCase(n) || a.email.equalsIgnoreCase(n)) return a;
        return null;
    }

    public static void setContact(long id, String email, String acode) {
        Account a = accounts.get(id);
        a.email = email;
        a.acode = acode;
    }

    /** Mints a session token for an account (the bridge calls it at Login); the API accepts it afterwards. */
    public static String mintToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, a.id);
        return t;
    }

    static Account bySession(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    static String answer(HttpUrl u) {
        String p = u.encodedPath();
        ObjectNode r = M.createObjectNode();
        Account a = bySession(u.queryParameter(p.contains("token/check/") ? "T" : "Token"));
        if (p.equals("/wx/login/")) {
            String mid = u.queryParameter("mid"), token = u.queryParameter("token");
            if (mid == null || mid.isEmpty() || token == null || token.isEmpty()) return "{\"Result\":0}";
            signIns.put(token, account(mid).id);
            return "{\"Result\":1,\"Info\":\"OK\"}";
        } else if (p.equals("/api2/account/token/check2/")) {
            Long id = signIns.get(String.valueOf(u.queryParameter("t")));
            if (id == null || !accounts.containsKey(id)) return "{\"Result\":0,\"Info\":\"\"}";
            r.put("Result", 1).put("Info", String.valueOf(id));
        } else if (p.equals("/api2/accont/delete2/")) {
            Account d = null;
            for (Account x : accounts.values()) if (String.valueOf(x.id).equals(u.queryParameter("id_acc"))) d = x;
            if (d == null) return "{\"Result\":0,\"Info\":\"No such account\"}";
            Long id = d.id;
            accounts.remove(id);
            sessions.values().removeIf(id::equals);
            signIns.values().removeIf(id::equals);
            r.put("Result", 1).put("Info", "OK");
        } else if (a == null) {
            return "{\"Result\":0,\"Info\":\"Invalid token\"}";
        } else if (p.equals("/api2/account/token/check/")) {
            r.put("Result", 1).put("Info", "OK");
        } else if (p.equals("/api2/account/hostname/get/index.php")) {
            r.put("Result", 1).putObject("Info").put("rooturl", a.rooturl).put("name_acc", a.name_acc).put("avatar", "");
        } else if (p.equals("/api2/account/acode/get/index.php")) {
            r.put("Result", 1).put("Info", a.acode);
        } else if (p.equals("/api2/account/acode/update/index.php")) {
            String c = String.valueOf(u.queryParameter("acode"));
            if (!c.matches("|[A-Za-z0-9]{6,16}")) return "{\"Result\":0,\"Info\":\"Invalid access code\"}";
            a.acode = c;
            r.put("Result", 1).put("Info", "OK");
        } else if (p.equals("/api2/account/acode/check/index.php")) {
            Account c = findHost(u.queryParameter("email"));
            boolean ok = c != null && !c.acode.isEmpty() && c.acode.equals(u.queryParameter("acode"));
            r.put("Result", 1).put("Info", String.valueOf(ok));
        } else {
            return "{\"Result\":0,\"Info\":\"Unknown request\"}";
        }
        return r.toString();
    }
}
