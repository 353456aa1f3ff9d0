package kd.bos.eye.util;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.util.JSONUtils;

/**
 * Reads the JSON bodies that the monitor's pages post.
 */
public class ExchangeVueUtils {

    /**
     * The body read as type; null for an empty body. Bad JSON throws IOException.
     */
    public static <T> T parseJsonFromPost(HttpExchange exchange, Class<T> type) throws IOException {
        String body = AbstractHttpHandler.readBody(exchange.getRequestBody());
        if (body.trim().isEmpty()) {
            return null;
        }
        return JSONUtils.cast(body, type);
    }
}
