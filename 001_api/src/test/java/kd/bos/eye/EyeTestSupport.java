/*
 * This is the shared fixture for the monitor's endpoint tests. startMonitor configures the monitor
 * through system properties, seeds rows, and starts the HTTP server on a free port that open later
 * reuses. Subclasses use sql and value to write and check rows in the monitor database, and call
 * to reach an endpoint as the admin, getting back the parsed JSON.
 */
package kd.bos.eye;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.httpserver.EyeHttpServer;

import org.apache.curator.test.TestingServer;
import org.junit.BeforeClass;

/**
 * Starts, once per test JVM, a ZooKeeper TestingServer, an H2 database and the monitor as its
 * main method does, with the admin row; then calls its endpoints.
 */
public abstract class EyeTestSupport {

    protected static final String ADMIN = "admin";

    protected static final String PASSWORD = "secret";

    /** A degrade rule in the database before the start, and a node in ZooKeeper that is not. */
    protected static final String SEED_RULE = "seed";

    protected static final String STALE_NODE = "/monitor/armor/default/degrade/stale";

    protected static TestingServer zkServer;

    private static int port;

    @BeforeClass
    public static void startMonitor() throws Exception {
        // zkServer doubles as the started flag. JUnit runs this @BeforeClass once for each
        // subclass, and later runs return here, so every test class shares the same databases,
        // ZooKeeper and port.
        if (zkServer != null) {
            return;
        }
        zkServer = new TestingServer(true);
        // DB_CLOSE_DELAY=-1 keeps each in-memory H2 database alive after its last connection
        // closes. The escaped semicolon keeps both RUNSCRIPT commands inside INIT rather than
        // splitting them into separate URL settings.
        String scripts = ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:eye.sql'\\;RUNSCRIPT FROM 'classpath:stubs.sql'";
        System.setProperty("db.url", "jdbc:h2:mem:monitor" + scripts);
        System.setProperty("db.url.acct1", "jdbc:h2:mem:acct1" + scripts);
        System.setProperty("db.url.acct2", "jdbc:h2:mem:acct2" + scripts);
        // This pairs t1 with acct1 and t2 with acct2, the two account databases that the
        // session-count test writes to.
        System.setProperty("mc.accounts", "t1:acct1,t2:acct2");
        System.setProperty("monitor.zk.url", zkServer.getConnectString());
        // Listing degrade here makes the monitor rebuild that rule path from the database at
        // start, which drops STALE_NODE and writes SEED_RULE.
        System.setProperty("monitor.zk.modify", "degrade");
        System.setProperty("monitor.user", ADMIN);
        System.setProperty("metric.report.seconds", "1");
        // These rows and the stale node must exist before the start, because the start reads them.
        sql("insert into t_monitor_user values (?, ?, false, now())", ADMIN, PASSWORD);
        sql("insert into t_monitor_armor_rule values (?, 'default', 'degrade', ?)", SEED_RULE,
                "{\"id\":\"seed\",\"ruleType\":\"degrade\",\"resource\":\"/seed\",\"count\":1.0}");
        kd.bos.eye.util.EyeZkFactory.getZkClient().create().creatingParentsIfNeeded().forPath(STALE_NODE, "{}".getBytes());
        // Port 0 lets the OS pick a free port, and the bound port is read back for every request
        // URL.
        port = EyeHttpServer.start(0).getAddress().getPort();
    }

    protected static int sql(String sql, Object... params) {
        return DB.update(DBRoute.of("test"), sql, params);
    }

    /**
     * The first column of the first row of the monitor database's answer; null when there is none.
     */
    protected static String value(String sql, Object... params) {
        return DB.query(DBRoute.of("test"), sql, params, rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * POSTs body (or GETs, when body is null) to /monitor/goldeye/&lt;pathAndQuery&gt; as the admin and
     * parses the JSON answer.
     */
    protected static JSONObject call(String pathAndQuery, String body) throws IOException {
        HttpURLConnection connection = open(pathAndQuery, body, ADMIN, PASSWORD);
        // Any status other than 200, such as 401 for bad credentials, throws here instead of
        // parsing an error page.
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return JSON.parseObject(read(connection.getInputStream()));
    }

    protected static HttpURLConnection open(String pathAndQuery, String body, String user, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/monitor/goldeye/" + pathAndQuery).openConnection();
        String credentials = user + ":" + password;
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        // With a null body the connection stays a GET, which is HttpURLConnection's default.
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    protected static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return AbstractHttpHandler.readBody(input);
        }
    }
}
