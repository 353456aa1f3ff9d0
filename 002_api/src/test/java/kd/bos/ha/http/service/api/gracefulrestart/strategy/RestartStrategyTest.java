/*
 * Tests rolling restarts against an app registry held in an in-memory H2 database. The restart
 * helper marks the app as restarting in the session cache, runs AbstractRestartStrategy on one
 * batch holding all of the app's registered nodes, and returns the elapsed milliseconds. A live
 * node must take at least 15 s and still be registered afterward. A port with no listener must
 * finish within 5 s. In both cases the restarting status must be gone.
 */
package kd.bos.ha.http.service.api.gracefulrestart.strategy;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionableCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.eye.auth.SessionStore;
import kd.bos.ha.http.service.api.gracefulrestart.vo.GracefulRestartForm;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.stub.ServiceNode;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rolling restarts against service-node stand-ins registered in t_mservice_service.
 */
public class RestartStrategyTest {

    private final DistributeSessionableCache cache = SessionStore.get().getCache();

    @BeforeClass
    public static void configure() {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database until the JVM exits, and INIT runs
        // both classpath scripts on connect; the escaped semicolon separates the two commands
        // inside INIT. JUnit runs this before creating any test instance, so it runs before the
        // cache field is built.
        System.setProperty("db.url", "jdbc:h2:mem:ha;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:eye.sql'\\;RUNSCRIPT FROM 'classpath:stubs.sql'");
        System.setProperty("monitor.user", "admin");
    }

    @Test
    public void restartWaitsUntilTheNodeIsBack() throws IOException {
        ServiceNode node = new ServiceNode("ha-app", "ha-app-1", 0);
        node.start();
        try {
            long took = restart("ha-app");
            // seen down: the strategy looks at the registry 15 s later
            assertTrue("took " + took, took >= 15000);
            assertEquals("ha-app-1", batch("ha-app").get(0).getInstanceId());
            // restart stored the status for 600 s, so null here means the run removed it rather
            // than that it expired.
            assertNull(cache.get("rollingRestart-ha-app", "status"));
        } finally {
            node.stop();
        }
    }

    @Test
    public void anUnreachableNodeIsCountedDownAtOnce() throws IOException {
        int port;
        // Port 0 binds a free port, and closing the socket at once leaves that port with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DB.update(DBRoute.of("test"), "insert into t_mservice_service values ('ha-gone', 'ha-gone-1', '127.0.0.1', ?)",
                new Object[]{String.valueOf(port)});
        long took = restart("ha-gone");
        // This is well under the 15 s wait of the live-node test.
        assertTrue("took " + took, took < 5000);
        assertNull(cache.get("rollingRestart-ha-gone", "status"));
    }

    /** Restarts the app's registered nodes as one batch; returns the ms it took. */
    private long restart(String appName) {
        cache.put("rollingRestart-" + appName, "status", "restarting", 600);
        GracefulRestartForm form = new GracefulRestartForm();
        form.setCustomWaitTime(1);
        long start = System.currentTimeMillis();
        new AbstractRestartStrategy().restart(Collections.singletonList(batch(appName)), form);
        return System.currentTimeMillis() - start;
    }

    private static List<ServiceInfo> batch(String appName) {
        // The registry is read afresh on each call; an entry with a null app name would throw
        // NullPointerException here.
        return ServiceInfoFactory.get().getServiceList().stream()
                .filter(info -> info.getAppName().equals(appName)).collect(Collectors.toList());
    }
}
