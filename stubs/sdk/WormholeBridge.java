/*
 * Clients must send Login before ClientInit, since ClientInit fails while the connection's client
 * id is still empty. A successful ClientInit stores a "ClientID1|ClientID2" session key that later
 * WSDC relays and upload starts look up to find the host account. Relayed requests are matched to
 * host replies through the relays map, and stale entries are dropped after a minute. The upload
 * and download maps are keyed by session, each holding a Task that the polling codes read for
 * progress, and only one unfinished upload per host is allowed.
 */
package sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;
import okio.Source;

/**
 * Stand-in for the native bridge library the app loads (package sdk): serves the app's WebSocket at
 * ws://127.0.0.1:19961/ws and the media file server (GET /r.ext?q=encypt(path)) on the same port. It signs sockets in
 * against the account store of {@link ApiServer}, connects clients to the host socket of the account they name,
 * relays WSDC requests and replies between them (with a relay token of its own), performs CallHttp and copies files
 * for the transfer codes on worker threads.
 */
public class WormholeBridge {

    static final int PORT = 19961;
    static final String ROOT = "http://127.0.0.1:" + PORT + "/";
    static final ObjectMapper M = new ObjectMapper();
    static final OkHttpClient HTTP = new OkHttpClient();
    static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bridge-worker");
        t.setDaemon(true);
        return t;
    });
    static MockWebServer server;
    static String ips = "";
    static final Map<WebSocket, Conn> conns = new ConcurrentHashMap<>();
    static final Map<Long, WebSocket> online = new ConcurrentHashMap<>();      // account id -> its host socket
    static final Map<String, Long> sessions = new ConcurrentHashMap<>();       // "ClientID1|ClientID2" -> host account
    static final Map<String, Relay> relays = new ConcurrentHashMap<>();        // relay token -> request awaiting a reply
    static final Map<String, Task> uploads = new ConcurrentHashMap<>(), downloads = new ConcurrentHashMap<>();
    static final AtomicLong relayCount = new AtomicLong();

    static class Conn {
        long acc = -1;
        String clientId = "";
    }

    static class Relay {
        String token, code, session;
        WebSocket from;
        long time = System.currentTimeMillis();
    }

    public void start() {
        synchronized (WormholeBridge.class) {
            if (server != null) return;
            MockWebServer s = new MockWebServer();
            s.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    HttpUrl u = request.getRequestUrl();
                    if (u.encodedPath().equals("/ws")) return new MockResponse().withWebSocketUpgrade(ROUTER);
                    try {
                        File f = new File(decode(u.queryParameter("q")));
                        if (u.encodedPath().startsWith("/r.") && f.isFile()) {
                            Buffer b = new Buffer();
                            try (Source in = Okio.source(f)) {
                                b.writeAll(in);
                            }
                            String type = URLConnection.guessContentTypeFromName(f.getName());
                            return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type).setBody(b);
                        }
                    } catch (IOException | RuntimeException e) {
                        // a missing, unreadable or badly encoded path is answered as not found
                    }
                    return new MockResponse().setResponseCode(404);
                }
            });
            try {
                s.start(InetAddress.getByName("127.0.0.1"), PORT);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = s;
        }
    }

    public String encypt(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String q) {
        return new String(Base64.getUrlDecoder().decode(q), StandardCharsets.UTF_8);
    }

    public void setips(String s) {
        ips = s;
    }

    static final WebSocketListener ROUTER = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            conns.put(ws, new Conn());
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonNode msg;
            try {
                msg = M.readTree(text).path("Msg");
            } catch (IOException e) {
                return; // not JSON (e.g. PING)
            }
            try {
                handle(ws, msg.path("Code").asText(), msg.path("Data"));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            gone(ws);
        }
    };

    static void gone(WebSocket ws) {
        Conn c = conns.remove(ws);
        if (c != null) online.remove(c.acc, ws);
    }

    static void send(WebSocket ws, String code, JsonNode data) {
        ObjectNode e = M.createObjectNode();
        e.put("Code", code);
        e.put("Data", data.toString());
        ws.send(e.toString());
    }

    static void reply(WebSocket ws, String code, String token, JsonNode msg) {
        ObjectNode r = M.createObjectNode();
        r.put("Token", token);
        r.set("Msg", msg);
        send(ws, code, r);
    }

    static void handle(WebSocket ws, String code, JsonNode d) {
        Conn c = conns.computeIfAbsent(ws, k -> new Conn());
        switch (code) {
            case "Login":
                login(ws, c, d);
                break;
            case "ClientInit":
                clientInit(ws, c, d);
                break;
            case "P2PClientControl":
                p2p(ws, d);
                break;
            case "WSDC":
                if (d.path("IsProcessOnBridge").asText().equals("YES")) wsdcYes(ws, d);
                else if (d.has("IsProcessOnBridge")) relay(ws, d);
                else hostReply(d);
                break;
            default:
                break; // P2PCallHostFuncCallback: this bridge issues no P2PCallHostFunc
        }
    }

    static void login(WebSocket ws, Conn c, JsonNode d) {
        ApiServer.Account a = ApiServer.find(d.path("Id_acc").asLong(-1));
        ObjectNode r = M.createObjectNode();
        if (a == null || !String.valueOf(a.id).equals(d.path("Password").asText())) {
            r.put("Result", 0).put("Info", "Invalid account");
        } else {
            online.remove(c.acc, ws);
            c.acc = a.id;
            c.clientId = UUID.randomUUID().toString().replace("-", "");
            online.put(a.id, ws);
            r.put("Result", 1).put("ACC", a.id).put("name_acc", a.name_acc).put("rooturl", a.rooturl)
                    .put("ClientID", c.clientId).put("Token", ApiServer.mintToken(a));
            r.putObject("limit").put("maxsharecount", 3).put("limit_dpc", 1).put("mbr_type", 0);
        }
        send(ws, "LoginResult", r);
    }

    static void clientInit(WebSocket ws, Conn c, JsonNode d) {
        ApiServer.Account h = ApiServer.findHost(d.path("Hostname").asText());
        WebSocket hs = h == null ? null : online.get(h.id);
        Conn hc = hs == null ? null : conns.get(hs);
        ObjectNode r = M.createObjectNode();
        if (c.clientId.isEmpty() || hc == null) {
            send(ws, "P2PCLIENT", r.put("Type", "P2PConFailed"));
            return;
        }
        String id2 = hs == ws ? c.clientId + "#host" : hc.clientId;
        sessions.put(c.clientId + "|" + id2, h.id);
        r.put("Type", "GetShareHost6Client").putObject("Msg").put("Result", 1).put("ClientID1", c.clientId)
                .put("ClientID2", id2).put("ulocal", c.clientId).put("uremote", id2).put("uname", h.name_acc)
                .put("source", "Android");
        send(ws, "P2PCLIENT", r);
    }

    /** A client's WSDC request: handed to the host socket under a relay token of the bridge's own. */
    static void relay(WebSocket ws, JsonNode d) {
        String session = d.path("Session").asText();
        Long host = sessions.get(session);
        WebSocket hs = host == null ? null : online.get(host);
        if (hs == null) return;
        long now = System.currentTimeMillis();
        relays.values().removeIf(x -> now - x.time > 60_000); // some codes never get a reply
        Relay x = new Relay();
        x.token = d.path("Token").asText();
        x.code = d.path("Code").asText();
        x.session = session;
        x.from = ws;
        String relayToken = "Relay-" + relayCount.incrementAndGet();
        relays.put(relayToken, x);
        String[] ids = (session + "|").split("\\|");
        ObjectNode r = M.createObjectNode();
        r.put("Token", relayToken).put("Session", session).put("ClientID1", ids[0]).put("ClientID2", ids[1])
                .put("Code", x.code).set("Msg", d.path("Data"));
        send(hs, "WSDC", r);
    }

    /** The host's reply (MsgBack) to a relayed request: back to the requester with the original token. */
    static void hostReply(JsonNode d) {
        Relay x = relays.remove(d.path("Token").asText());
        if (x == null) return;
        ObjectNode r = M.createObjectNode();
        r.put("Token", x.token).put("Code", x.code).put("Session", x.session).set("Msg", d.path("Data"));
        send(x.from, "WSDC", r);
    }

    static void wsdcYes(WebSocket ws, JsonNode d) {
        String tok = d.path("Token").asText();
        JsonNode m = d.path("Data");
        String s = m.path("Session").asText(d.path("Session").asText());
        ObjectNode r = M.createObjectNode();
        switch (d.path("Code").asText()) {
            case "RemoteUploadTaskInfo":
                reply(ws, "WSDC", tok, info(uploads.get(s), false));
                break;
            case "CancelUploading":
                cancel(uploads.get(s));
                reply(ws, "WSDC", tok, r.put("Result", 1));
                break;
            case "CheckBackupDataFromRemoteHost":
                ArrayNode l = r.put("IsCheckDone", "1").putArray("ListFilePath");
                for (JsonNode a : m.path("ListData")) {
                    File f = new File(a.path("filePathSave").asText());
                    if (!f.isFile() || f.length() != a.path("fileSize").asLong())
                        l.add(a.path("filePath").asText() + "|" + a.path("filePathSave").asText());
                }
                reply(ws, "WSDC", tok, r);
                break;
            default:
                break;
        }
    }

    static void p2p(WebSocket ws, JsonNode d) {
        String tok = d.path("Token").asText();
        JsonNode m = d.path("Data");
        String s = m.path("Session").asText(d.path("Session").asText());
        ObjectNode r = M.createObjectNode();
        switch (d.path("Code").asText()) {
            case "CallHttp":
                pool.execute(() -> callHttp(ws, tok, m));
                break;
            case "GetHttpAccessRoot":
                reply(ws, "P2PCLIENT", tok, TextNode.valueOf(ROOT));
                break;
            case "PreparingUpload":
                ArrayNode l = r.putArray("FileList");
                for (File[] f : new Task(-1, m.path("Targets").asText(), m.path("RemoteSaveRootPath").asText(), false).files)
                    l.addObject().put("Size", f[0].length()).put("IsDir", false).put("Path", f[0].getPath()).put("PathSave", f[1].getPath());
                reply(ws, "P2PCLIENT", tok, r);
                break;
            case "Trans2_FS_00_CallStart":
                Long host = sessions.get(s);
                synchronized (uploads) {
                    if (host == null) {
                        r.put("ValidInfo", 0);
                    } else if (uploads.values().stream().anyMatch(t -> !t.finished && t.host == host)) {
                        r.put("ValidInfo", 0).put("IsBusy", true);
                    } else {
                        Task t = new Task(host, m.path("Targets").asText(), m.path("RemotePathRoot").asText(), false);
                        uploads.put(s, t);
                        pool.execute(t);
                        r.put("ValidInfo", 1);
                    }
                }
                reply(ws, "P2PCLIENT", tok, r);
                break;
            case "Trans2_FS_00_Cancel":
                cancel(uploads.get(s));
                break;
            case "Trans3_FC_00_CallStart":
                Task t = new Task(-1, m.path("Targets").asText(), m.path("SaveAtLocalFolder").asText(), m.path("IsOverwrite").asBoolean());
                cancel(downloads.put(s, t));
                pool.execute(t);
                reply(ws, "P2PCLIENT", tok, r.put("Result", 1));
                break;
            case "Trans3_FC_TransTaskInfo":
                reply(ws, "P2PCLIENT", tok, info(downloads.get(s), false));
                break;
            case "Trans3_FC_00_Cancel":
                cancel(downloads.get(s));
                break;
            case "ResetRemoteUploadStatus_FromLocal":
                cancel(uploads.remove(s));
                break;
            case "RefreshRemoteUploadStatus_FromLocal":
                reply(ws, "P2PCLIENT", tok, info(uploads.get(s), true));
                break;
            default:
                break;
        }
    }

    static void callHttp(WebSocket ws, String tok, JsonNode m) {
        HttpUrl u = HttpUrl.parse(m.path("URL").asText());
        if (u == null || !(u.host().equals("127.0.0.1") || u.host().equals("localhost"))) return; // stays on this machine
        int timeout = m.path("Timeout").asInt();
        OkHttpClient client = HTTP.newBuilder().callTimeout(timeout > 0 ? timeout : 10, TimeUnit.SECONDS).build();
        try (Response r = client.newCall(new Request.Builder().url(u).build()).execute()) {
            reply(ws, "P2PCLIENT", tok, TextNode.valueOf(r.body().string()));
        } catch (IOException e) {
            // no reply: the app's wait times out
        }
    }

    static void cancel(Task t) {
        if (t != null) t.cancel = true;
    }

    static JsonNode info(Task t, boolean receiver) {
        ObjectNode r = M.createObjectNode();
        if (t == null) return receiver ? r.put("IsFinished", false).put("IsCancel", false).put("Progress", 0).put("TotalCount", 0)
                .put("TotalTaskDoneCount", 0).put("CurrentTaskFile", "").put("CurrentTaskSpeed", "")
                : r.put("TaskStatus", 0).put("ForceCancel", 1); // no such task (any more)
        boolean ok = t.finished && !t.cancel;
        return r.put("TaskStatus", ok ? 1 : 0).put("ForceCancel", t.cancel ? 1 : 0).put("IsFinished", ok).put("IsCancel", t.cancel)
                .put("TotalTaskCount", t.files.size()).put("TotalCount", t.files.size()).put("TotalTaskDoneCount", t.done)
                .put("ExistFileCount", t.exist).put("WorkingIndex", t.index).put("CurrentTaskFile", t.cur)
                .put("CurrentTaskPercent", t.curLen == 0 ? 100f : 100f * t.curDone / t.curLen)
                .put("Progress", t.allLen == 0 ? 100 : 100 * t.allDone / t.allLen)
                .put("CurrentTaskSpeed", t.speed(t.curDone, t.curT0)).put("WorkingSpeed", t.speed(t.allDone, t.t0));
    }

    /** A file copy job: each target (folders recursively) to dstRoot/name, on a worker thread, with progress. */
    static class Task implements Runnable {
        final long host;
        final boolean overwrite;
        final List<File[]> files = new ArrayList<>();
        final long t0 = System.nanoTime();
        volatile boolean cancel, finished;
        volatile int done, exist, index;
        volatile String cur = "";
        volatile long curDone, curLen, curT0 = t0, allDone, allLen, tEnd;

        Task(long host, String targets, String dstRoot, boolean overwrite) {
            this.host = host;
            this.overwrite = overwrite;
            for (String p : targets.split("\\|")) if (!p.isEmpty()) add(new File(p), new File(dstRoot, new File(p).getName()));
        }

        void add(File src, File dst) {
            File[] children = src.listFiles();
            if (children != null) for (File f : children) add(f, new File(dst, f.getName()));
            else if (src.isFile()) {
                files.add(new File[]{src, dst});
                allLen += src.length();
            }
        }

        @Override
        public void run() {
            try {
                for (File[] f : files) {
                    if (cancel) break;
                    index++;
                    cur = f[0].getPath();
                    curLen = f[0].length();
                    curDone = 0;
                    curT0 = System.nanoTime();
                    if (f[1].isFile() && f[1].length() == curLen && !overwrite) {
                        exist++;
                        curDone = curLen;
                        allDone += curLen;
                    } else {
                        copy(f[0], f[1]);
                    }
                    if (!cancel) done++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                cancel = true;
            } finally {
                tEnd = System.nanoTime();
                finished = true;
            }
        }

        void copy(File src, File dst) throws IOException {
            dst.getParentFile().mkdirs();
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                for (int n; !cancel && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    curDone += n;
                    allDone += n;
                }
            }
            if (cancel) dst.delete();
        }

        String speed(long bytes, long since) {
            double b = bytes / Math.max(1e-3, ((finished ? tEnd : System.nanoTime()) - since) / 1e9);
            return b >= 1 << 20 ? String.format(Locale.ROOT, "%.1f MB/s", b / (1 << 20)) : String.format(Locale.ROOT, "%.1f KB/s", b / 1024);
        }
    }
}
