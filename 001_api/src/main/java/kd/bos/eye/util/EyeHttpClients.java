/*
 * Sends GET or JSON POST requests to other nodes over HttpURLConnection and returns the answer
 * body as a string. Both public methods first call open, which sets the method, both timeouts and
 * any given headers. They then hand the connection to send, which checks the status, reads the
 * body and disconnects in a finally block.
 */
package kd.bos.eye.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.eye.httpserver.AbstractHttpHandler;

/**
 * HTTP calls from the monitor to other nodes.
 */
public class EyeHttpClients {

    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them, and zero means no limit.
     */
    public static String get(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        return send(open(url, "GET", headers, connectTimeout, readTimeout));
    }

    public static String postjson(String url, Map<String, String> headers, String json, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = open(url, "POST", headers, connectTimeout, readTimeout);
        // The content type must be set before getOutputStream, because request properties can't
        // change once the connection starts sending.
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return send(connection);
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // A null header map adds no headers.
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        return connection;
    }

    /**
     * The body of the answer; a status outside 2xx throws IOException.
     */
    private static String send(HttpURLConnection connection) throws IOException {
        try {
            int status = connection.getResponseCode();
            // getResponseCode sends the request if it has not gone yet. A 404, for example, throws
            // "HTTP 404 from <url>", and the error body is never read.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + connection.getURL());
            }
            return AbstractHttpHandler.readBody(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
