// Replacement for the app's web services (which cannot be reached here): a small HTTP server on
// 127.0.0.1 that answers JSON (or a PNG image) computed by its subclass from the request and a
// data file.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonServer {

    private HttpServer server;

    /**
     * Answers the request: the status code and the JSON body, or the bytes of a PNG image.
     */
    protected abstract Object[] answer(HttpExchange exchange, String path, Map<String, String> query)
            throws JSONException;

    /**
     * Starts on an ephemeral port and gives the base URL to put in the app's settings.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object[] reply;
            try {
                reply = answer(exchange, exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()));
            } catch (JSONException e) {
                reply = new Object[]{500, JSONObject.quote(e.getMessage())};
            }
            boolean image = reply[1] instanceof byte[];
            byte[] body = image ? (byte[]) reply[1] : reply[1].toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json");
            exchange.sendResponseHeaders((Integer) reply[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected static JSONObject data(String name) throws IOException, JSONException {
        try (InputStream in = JsonServer.class.getResourceAsStream("/stubs/" + name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
