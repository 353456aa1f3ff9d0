/*
 * Tests AbstractExternalHttpHandler's checks through EchoHandler, served by a JDK HttpServer on a
 * free local port, with users seeded in an H2 database. Each request posts JSON with an auth
 * object (a username and a Base64 password) plus optional flags. Every call here gets HTTP 202,
 * and the outcome sits in the JSON code and msg: 200 for success, 400 for bad JSON, 422 for
 * missing auth, 403 for refusals and 500 when handle0 throws.
 */
package kd.bos.ha.http.service.api.external.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The external API's checks, through one handler served on a real HTTP server.
 */
public class ExternalHttpHandlerTest {

    private static final String PATH = "/ha/external";

    private static HttpServer server;

    /**
     * This latch opens when a wait call enters handle0, telling the test that the first call is in
     * progress. Each latch counts down only once, so it works for one run per JVM.
     */
    private static final CountDownLatch waiting = new CountDownLatch(1);

    /**
     * This latch opens when a release call arrives, letting the held wait call finish.
     */
    private static final CountDownLatch released = new CountDownLatch(1);

    /** Logs the call and echoes its name, or throws when the body says fail; a wait call holds until a release call. */
    static class EchoHandler extends AbstractExternalHttpHandler {
        @Override
        protected void handle0(HttpExchange exchange) throws IOException {
            // The thrown message comes back with code 500, as the first test checks.
            if (getParamMap().containsKey("fail")) {
                throw new IOException("node unreachable");
            }
            try {
                if (getParamMap().containsKey("wait")) {
                    waiting.countDown();
                    // The result of await isn't checked, so after 10 seconds the call goes on as
                    // if released.
                    released.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (getParamMap().containsKey("release")) {
                released.countDown();
            }
            // Writes an op log row under the caller's username, which the first test finds by its
            // description.
            opLog(exchange, OpType.EXECUTE, "external", "echo called");
            writeJson(ExternalApiResult.error(200, "done " + getParamMap().get("name")), exchange);
        }
    }

    @BeforeClass
    public static void start() throws IOException {
        System.setProperty("db.url", "jdbc:h2:mem:ha;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:eye.sql'\\;RUNSCRIPT FROM 'classpath:stubs.sql'");
        System.setProperty("monitor.user", "admin");
        // admin and old are created 100 days in the past. old's password counts as expired, but
        // admin's does not, while the other users start with fresh passwords.
        for (String user : new String[]{"admin", "ops", "noperm", "bob", "carol", "old"}) {
            int age = user.equals("admin") || user.equals("old") ? -100 : 0;
            sql("insert into t_monitor_user values (?, 'pw', false, dateadd(day, ?, now()))", user, age);
        }
        // Only ops gets this path, so noperm is refused, and admin passes with no permission row.
        sql("insert into t_monitor_user_perm values ('ops', ?)", PATH);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new EchoHandler());
        // The cached pool lets the wait call and the release call run at the same time. With no
        // executor, the JDK runs exchanges on the server's dispatcher thread, where the wait call
        // would block the release call.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Test
    public void allowedCallsRunAndAreLogged() throws IOException {
        assertResult(200, "done", call(auth("ops", "pw", "")));
        assertTrue(DB.query(DBRoute.of("test"), "select 1 from t_monitor_oplog where fusername = 'ops' and fdescription = 'echo called'",
                new Object[0], rs -> rs.next()));
        // the admin's password never expires and it holds every permission
        assertResult(200, "done", call(auth("admin", "pw", "")));
        assertResult(500, "node unreachable", call(auth("ops", "pw", ", \"fail\": true")));
    }

    @Test
    public void concurrentCallsKeepTheirOwnParameters() throws Exception {
        Future<JSONObject> first = Executors.newSingleThreadExecutor().submit(
                () -> call(auth("ops", "pw", ", \"wait\": true, \"name\": \"first\"")));
        assertTrue(waiting.await(10, TimeUnit.SECONDS));
        assertResult(200, "done second", call(auth("admin", "pw", ", \"release\": true, \"name\": \"second\"")));
        assertResult(200, "done first", first.get());
    }

    @Test
    public void sharedAccountIsCheckedByMC() throws IOException {
        // Only the bymc switch is cleared afterwards, so the ext user and password properties stay
        // set for later tests.
        System.setProperty("monitor.external.auth.bymc", "true");
        System.setProperty("monitor.external.account.user", "ext");
        // the configured password is the encrypted form of the one the caller sends
        System.setProperty("monitor.external.account.pd", encode(encode("pw")));
        sql("insert into t_monitor_user_perm values ('ext', ?)", PATH);
        try {
            assertResult(200, "done", call(auth("ext", "pw", "")));
            assertResult(403, "incorrect", call(auth("ext", "wrong", "")));
        } finally {
            System.clearProperty("monitor.external.auth.bymc");
        }
    }

    @Test
    public void badRequestsAndUsersAreRefused() throws IOException {
        // An empty object and an empty body both count as missing auth. An empty password, a wrong
        // one, an expired account and a missing permission each give 403 with their own message.
        assertResult(400, "Parameter parsing error", call("not json"));
        assertResult(422, "missing or invalid", call("{}"));
        assertResult(422, "missing or invalid", call(""));
        assertResult(403, "auth message is null", call(auth("ops", "", "")));
        assertResult(403, "incorrect", call(auth("bob", "wrong", "")));
        assertResult(403, "expired", call(auth("old", "pw", "")));
        assertResult(403, "没有此操作的权限", call(auth("noperm", "pw", "")));
    }

    @Test
    public void fiveWrongPasswordsLockTheUser() throws IOException {
        for (int i = 0; i < 4; i++) {
            assertResult(403, "incorrect", call(auth("carol", "wrong", "")));
        }
        assertResult(403, "User: carol login errors have reached 5 times", call(auth("carol", "wrong", "")));
        assertResult(403, "account is locked", call(auth("carol", "pw", "")));
    }

    private static String auth(String user, String password, String more) {
        // Builds the body with the password sent as Base64 of its UTF-8 bytes, and appends more
        // just before the closing brace.
        return "{\"auth\": {\"username\": \"" + user + "\", \"password\": \"" + encode(password) + "\"}" + more + "}";
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject call(String body) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + PATH);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The HTTP status is checked here, apart from the JSON code, which assertResult checks.
        assertEquals(202, connection.getResponseCode());
        return JSON.parseObject(AbstractHttpHandler.readBody(connection.getInputStream()));
    }

    private static void assertResult(int code, String msgPart, JSONObject result) {
        assertEquals(result.toString(), code, result.getIntValue("code"));
        assertTrue(result.toString(), result.getString("msg").contains(msgPart));
    }

    private static void sql(String sql, Object... params) {
        DB.update(DBRoute.of("test"), sql, params);
    }
}
