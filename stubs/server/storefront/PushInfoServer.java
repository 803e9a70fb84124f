// Stand-in for the storefront server's push-info API (/app/updatePushInfo.do), on 127.0.0.1:
// keeps each device token's latest isPushEnabled; 200 when stored, 400 without a token.
package storefront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushInfoServer {

    private final Map<String, Boolean> pushEnabledByToken = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PushInfoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/updatePushInfo.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String token = form.get("deviceToken");
                int status = 400;
                if (token != null && !token.isEmpty()) {
                    pushEnabledByToken.put(token, Boolean.parseBoolean(form.get("isPushEnabled")));
                    status = 200;
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The address the app is pointed at: 127.0.0.1:port. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The latest isPushEnabled stored for the token, or null when it never arrived. */
    public Boolean pushEnabled(String deviceToken) {
        return pushEnabledByToken.get(deviceToken);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                form.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
