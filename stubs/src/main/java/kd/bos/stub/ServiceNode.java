package kd.bos.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for a platform service node, as far as the graceful rolling restart sees it: it
 * registers itself in t_mservice_service and serves its monitor port on 127.0.0.1. A restart
 * request pauses it; after customWaitTime seconds it stops and leaves the registry, and
 * DOWN_SECONDS later it serves again, not paused, registered again.
 */
public class ServiceNode {

    private static final String HOST = "127.0.0.1";

    /** Longer than the strategy's 5 s status poll, well under the 15 s it waits to look again. */
    private static final int DOWN_SECONDS = 7;

    private static final DBRoute ROUTE = DBRoute.of("mservice");

    private final String appName;

    private final String instanceId;

    private int port;

    private volatile boolean paused;

    private HttpServer server;

    /**
     * A node of appName; port 0 takes a free port at the first start and keeps it.
     */
    public ServiceNode(String appName, String instanceId, int port) {
        this.appName = appName;
        this.instanceId = instanceId;
        this.port = port;
    }

    /**
     * Serves the monitor port and registers the node.
     */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        port = server.getAddress().getPort();
        server.createContext("/monitor/goldeye/serviceStatus", this::answerStatus);
        server.createContext("/monitor/goldeye/gracefulRestart", this::restart);
        server.start();
        DB.update(ROUTE, "insert into t_mservice_service(fappname, finstanceid, fhostip, fmonitorport) values (?, ?, ?, ?)",
                new Object[]{appName, instanceId, HOST, String.valueOf(port)});
    }

    /**
     * Stops serving and removes the node's registry row.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        DB.update(ROUTE, "delete from t_mservice_service where fappname = ? and finstanceid = ?", new Object[]{appName, instanceId});
    }

    private void answerStatus(HttpExchange exchange) throws IOException {
        write(exchange, 200, JSON.toJSONString(Collections.singletonMap("status", paused)));
    }

    /**
     * POST {"action": "singleRestart", "customWaitTime": seconds}: pauses, then restarts.
     */
    private void restart(HttpExchange exchange) throws IOException {
        JSONObject form = JSON.parseObject(exchange.getRequestBody(), JSONObject.class);
        if (form == null || !"singleRestart".equals(form.getString("action"))) {
            write(exchange, 400, "{}");
            return;
        }
        Integer waitSeconds = form.getInteger("customWaitTime");
        paused = true;
        write(exchange, 200, JSON.toJSONString(Collections.singletonMap("status", paused)));
        Thread restarter = new Thread(() -> {
            try {
                Thread.sleep(1000L * (waitSeconds == null ? 0 : waitSeconds));
                stop();
                Thread.sleep(1000L * DOWN_SECONDS);
                paused = false;
                start();
            } catch (Exception e) {
                throw new IllegalStateException("Restart of " + instanceId + " failed", e);
            }
        }, "ServiceNode-restart-" + instanceId);
        restarter.setDaemon(true);
        restarter.start();
    }

    private static void write(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
