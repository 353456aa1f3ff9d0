/*
 * Builds and starts the monitor's HTTP server: a name-to-handler map becomes one context per name
 * under CONTEXT, and one shared Basic authenticator guards them all through EyeAuther. start
 * returns the running server, which main discards.
 */
package kd.bos.eye.httpserver;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.eye.api.appha.handler.AppHealthCheckHandler;
import kd.bos.eye.api.appha.handler.AppHealthQueryHandler;
import kd.bos.eye.api.appha.handler.ExceptionDetailsHandler;
import kd.bos.eye.api.appha.handler.ExceptionQueryHandler;
import kd.bos.eye.api.appha.handler.HealthIndicatorConfigHandler;
import kd.bos.eye.api.appha.handler.LoadForwardHandler;
import kd.bos.eye.api.armor.APILinkHandler;
import kd.bos.eye.api.armor.DegradeHandler;
import kd.bos.eye.api.dashboard.metrics.QueryMetricsHandler;
import kd.bos.eye.api.dtx.service.lockedBusiness.DeleteLockedBusinessInfoHandler;
import kd.bos.eye.api.dtx.service.lockedBusiness.LockedBusinessHandler;
import kd.bos.eye.auth.EyeAuther;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The monitor's start: serves its handlers under /monitor/goldeye/ on monitor.port, each behind
 * Basic auth against the monitor's users.
 */
public class EyeHttpServer {

    private static final Log log = LogFactory.getLog(EyeHttpServer.class);

    public static final String CONTEXT = "/monitor/goldeye/";

    public static void main(String[] args) throws IOException {
        // Integer.getInteger falls back to 8090 when monitor.port is unset or not a number.
        start(Integer.getInteger("monitor.port", 8090));
    }

    public static HttpServer start(int port) throws IOException {
        // LinkedHashMap keeps insertion order, so contexts are created in the order listed.
        Map<String, HttpHandler> handlers = new LinkedHashMap<>();
        handlers.put("appHealthCheck", new AppHealthCheckHandler());
        handlers.put("appHealthQuery", new AppHealthQueryHandler());
        handlers.put("exceptionQuery", new ExceptionQueryHandler());
        handlers.put("exceptionDetails", new ExceptionDetailsHandler());
        handlers.put("healthIndicatorConfig", new HealthIndicatorConfigHandler());
        handlers.put("loadForward", new LoadForwardHandler());
        handlers.put("apiLink", new APILinkHandler());
        handlers.put("degradeRule", new DegradeHandler());
        handlers.put("queryMetrics", new QueryMetricsHandler());
        handlers.put("lockedBusiness", new LockedBusinessHandler());
        handlers.put("deleteLockedBusiness", new DeleteLockedBusinessInfoHandler());

        // Backlog 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        BasicAuthenticator authenticator = new BasicAuthenticator("monitor") {
            @Override
            public boolean checkCredentials(String user, String password) {
                // checkUser runs first, so a wrong password is counted even for a locked account,
                // and a right one for a locked or blocked name is still refused.
                return EyeAuther.checkUser(user, password) && !EyeAuther.isLocked(user);
            }
        };
        // E.g. the name apiLink is served at /monitor/goldeye/apiLink.
        handlers.forEach((name, handler) -> server.createContext(CONTEXT + name, handler).setAuthenticator(authenticator));
        server.start();
        // Logs the port actually bound, which differs from the argument when 0 asks for any free
        // port.
        log.info("Monitor started on port {}", server.getAddress().getPort());
        return server;
    }
}
