// Stand-in for the provider's SMS sign-in web service: it knows users and their SIP passwords, and
// "sends" each one-time code by printing it. Run alone: java stubs/auth/AuthServer.java PORT user=password ...
package auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthServer {
    private final Map<String, String> passwords;
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public AuthServer(int port, Map<String, String> passwords) throws IOException {
        this.passwords = passwords;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/AuthWebServices/rest/services/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The code last sent to the user, or null. */
    public String codeSentTo(String user) {
        return codes.get(user);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String user = query.get("userName");
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.endsWith("/authRequest") && user != null && passwords.containsKey(user)) {
            String code = Integer.toString(10000 + random.nextInt(90000));
            codes.put(user, code);
            System.out.println("SMS to " + user + ": " + code);
            body = "{\"result\":\"1\",\"message\":\"کد تایید پیامک شد\"}";
        } else if (path.endsWith("/authRequest")) {
            body = "{\"result\":\"0\",\"message\":\"کاربر یافت نشد\"}";
        } else if (path.endsWith("/authResponse") && codes.get(user) != null && codes.get(user).equals(query.get("code"))) {
            body = "{\"result\":\"1\",\"message\":\"\",\"password\":\"" + passwords.get(user).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        } else {
            body = "{\"result\":\"0\",\"message\":\"کد تایید نادرست است\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> passwords = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            passwords.put(kv[0], kv[1]);
        }
        AuthServer server = new AuthServer(Integer.parseInt(args[0]), passwords);
        System.out.println("Listening on http://127.0.0.1:" + server.port());
    }
}
