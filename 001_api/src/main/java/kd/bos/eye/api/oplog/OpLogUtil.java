package kd.bos.eye.api.oplog;

import com.sun.net.httpserver.HttpExchange;

/**
 * Helpers of the operation log.
 */
public class OpLogUtil {

    /**
     * The address of the client that sent the request.
     */
    public static String getRemoteHost(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }
}
