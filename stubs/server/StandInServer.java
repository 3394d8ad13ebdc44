// Stand-in for the game's servers (not rebuilt): the SDK account server (backend.example)
// and the bill server (payments.example). The app reaches it as an HTTP proxy; its https calls to the
// account and bill servers reach it only through the tests' TLS front (TestSupport), which forwards them over http.
// Run from the project root: java stubs/server/StandInServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("StandInServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceAll(":\\d+$", "");
            }
            String path = uri.getPath();
            String method = ex.getRequestMethod();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(b)) > 0; ) in.write(b, 0, n);
            String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            String acct = host.equals("backend.example") ? account(path, parseJson(body)) : null;
            if (host.equals("backend.example") && method.equals("GET")) {
                if (path.equals("/update/velratix.apk")) {
                    type = "application/vnd.android.package-archive";
                    out = "PK stand-in apk".getBytes(StandardCharsets.UTF_8);
                } else {
                    out = Files.readAllBytes(Paths.get("stubs/server/update.json"));
                }
            } else if (acct != null) {
                out = acct.getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("payments.example") && path.equals("/") && method.equals("POST")) {
                out = bill(body).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                type = "text/plain; charset=utf-8";
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
            String head = new String(out, StandardCharsets.UTF_8);
            System.out.println(method + " " + host + " " + path + " -> " + status + " "
                    + head.substring(0, Math.min(80, head.length())).replace('\n', ' '));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static final String NONE = user("", "", "", "", "", "");

    // The account server's answer for an /api/ path, or null for an unknown path.
    static String account(String path, Map<String, String> q) {
        String uid = q.getOrDefault("UId", ""), name = q.getOrDefault("UserName", "");
        String pw = q.getOrDefault("Password", "");
        switch (path) {
            case "/api/Login":
                if (name.isEmpty() || pw.isEmpty()) return NONE;
                uid = id("account:" + name);
                return user(uid, name, token(uid), "1", "1", "1");
            case "/api/Guest/GuestLogin":
                String dev = q.getOrDefault("DeviceId", "");
                if (dev.isEmpty()) return NONE;
                uid = id("device:" + dev);
                return user(uid, "Guest" + uid.substring(0, Math.min(6, uid.length())), token(uid), "0", "0", "50");
            case "/api/thirdlogin":
                String type = q.getOrDefault("UserType", ""), email = q.getOrDefault("Email", "");
                if (uid.isEmpty() || q.getOrDefault("AccessToken", "").isEmpty()) return NONE;
                String tid = uid;
                uid = id("third:" + type + ":" + tid);
                return user(uid, email.isEmpty() ? tid : email, token(uid), "1", "1", type);
            case "/api/Bind":
                if (uid.isEmpty() || name.isEmpty() || pw.isEmpty()) return NONE;
                return user(uid, name, token(uid), "1", "1", "1");
            case "/api/ChangePassword":
                String np = q.getOrDefault("NewPassword", "");
                if (uid.isEmpty() || name.isEmpty() || pw.isEmpty() || np.isEmpty()) return NONE;
                return user(uid, name, md5(uid + ":" + np), "1", "1", "1");
            default:
                return null;
        }
    }

    static String user(String uid, String name, String token, String changed, String bind, String type) {
        return "{\"UId\":\"" + esc(uid) + "\",\"UserName\":\"" + esc(name) + "\",\"Token\":\"" + esc(token)
                + "\",\"ChangedPassword\":\"" + changed + "\",\"BindType\":\"" + bind + "\",\"UserType\":\"" + esc(type) + "\"}";
    }

    static String id(String s) {
        return Long.toString(Long.parseLong(md5(s).substring(0, 8), 16));
    }

    static String token(String uid) {
        return md5("token:" + uid);
    }

    // Checks the signature as PayMgr.getSignature computes it.
    static String bill(String body) throws Exception {
        Map<String, String> f = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().equals("signature")) sb.append(e.getValue());
        }
        String sig = md5(sb + "YOUR_SIGN_SALT");
        return sig.equals(f.get("signature")) ? "{\"result\":0,\"message\":\"success\"}"
                : "{\"result\":1,\"message\":\"signature error\"}";
    }

    // Flat JSON object of string values (what the app sends).
    static Map<String, String> parseJson(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher mt = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(s);
        while (mt.find()) m.put(unesc(mt.group(1)), unesc(mt.group(2)));
        return m;
    }

    static String unesc(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) { sb.append(c); continue; }
            char n = s.charAt(++i);
            if (n == 'u' && i + 4 < s.length()) { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
        }
        return sb.toString();
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
