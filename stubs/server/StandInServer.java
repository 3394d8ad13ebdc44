// Stand-in for the game's servers (not rebuilt): the SDK account server (backend.example)
// and the bill server (payments.example). The app reaches it as its http and https proxy on one port: a plain
// request is answered as it comes; a CONNECT (backend.example:443, payments.example:8886) is answered 200, then the
// tunnel speaks TLS with the certificate in standin.p12 and its requests reach the same handlers.
// standin.p12 (password "standin") was made once with:
//   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname CN=backend.example
//     -ext SAN=dns:backend.example,dns:payments.example -storetype PKCS12 -keystore stubs/server/standin.p12
//     -storepass standin
// The app trusts it through -Djavax.net.ssl.trustStore=stubs/server/standin.p12 (set in the pom's surefire settings).
// Run from the project root: java stubs/server/StandInServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("StandInServer listening on 127.0.0.1:" + start(port));
    }

    // Starts the handlers behind the proxy port; returns the proxy port.
    public static int start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        SSLContext tls = tls();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, server.getAddress().getPort(), tls)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return proxy.getLocalPort();
    }

    // The certificate and key for backend.example and payments.example.
    public static SSLContext tls() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    // One proxy connection: a CONNECT becomes a TLS tunnel, anything else is passed on as it came.
    static void tunnel(Socket client, int port, SSLContext tls) {
        Socket front = client;
        try (Socket handlers = new Socket(InetAddress.getLoopbackAddress(), port)) {
            String first = line(client.getInputStream());
            if (first.startsWith("CONNECT ")) {
                while (!line(client.getInputStream()).isEmpty()) {
                    // the CONNECT's headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                secure.setUseClientMode(false);
                front = secure;
            } else {
                handlers.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            InputStream in = front.getInputStream();
            OutputStream toHandlers = handlers.getOutputStream();
            new Thread(() -> {
                copy(in, toHandlers);
                close(handlers);
            }).start();
            copy(handlers.getInputStream(), front.getOutputStream());
        } catch (IOException e) {
            System.out.println("proxy: " + e);
        } finally {
            close(front);
        }
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed before a full line");
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    // Copies until either side closes.
    static void copy(InputStream in, OutputStream out) {
        try {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed the connection
        }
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
