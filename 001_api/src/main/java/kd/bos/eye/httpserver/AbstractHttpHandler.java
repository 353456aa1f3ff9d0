/*
 * Base of the monitor's handlers: subclasses write handle0 and call writeJson, getParams and
 * readBody, while handle logs any exception with the request path. Each reply path sends headers,
 * writes the body and closes the exchange.
 */
package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Base of the monitor's handlers: runs handle0 and answers 500 with the message when it throws.
 */
public abstract class AbstractHttpHandler implements HttpHandler {

    private static final Log log = LogFactory.getLog(AbstractHttpHandler.class);

    protected abstract void handle0(HttpExchange exchange) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            handle0(exchange);
        } catch (Exception e) {
            log.error("Monitor handler error: " + exchange.getRequestURI().getPath(), e);
            // A null message becomes the text null rather than a NullPointerException.
            byte[] bytes = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            // If handle0 had already sent headers, this second send throws IOException and it
            // leaves handle.
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    /**
     * Answers 200 with the json as a UTF-8 body.
     */
    protected void writeJson(String json, HttpExchange exchange) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The length is the byte count, not the character count, so multi-byte characters keep the
        // body complete.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * The URL-decoded parameters of the query string, or of a form body when fromBody is true.
     */
    protected Map<String, String> getParams(HttpExchange exchange, boolean fromBody) throws IOException {
        // Raw query, so percent-escapes stay in place until after the split on & and =.
        String query = fromBody ? readBody(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            // Split at the first = only, e.g. a=b=c gives name a and value b=c.
            String name = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            // URLDecoder also turns + into a space; a repeated name keeps its last value.
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /**
     * Reads a request body as UTF-8 text.
     */
    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads to end of stream in 4096-byte chunks without closing it.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
