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

    /** Logs the call, or throws when the body says fail. */
    static class EchoHandler extends AbstractExternalHttpHandler {
        @Override
        protected void handle0(HttpExchange exchange) throws IOException {
            if (getParamMap().containsKey("fail")) {
                throw new IOException("node unreachable");
            }
            opLog(exchange, OpType.EXECUTE, "external", "echo called");
            writeJson(ExternalApiResult.error(200, "done"), exchange);
        }
    }

    @BeforeClass
    public static void start() throws IOException {
        System.setProperty("db.url", "jdbc:h2:mem:ha;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:eye.sql'\\;RUNSCRIPT FROM 'classpath:stubs.sql'");
        System.setProperty("monitor.user", "admin");
        for (String user : new String[]{"admin", "ops", "noperm", "bob", "carol", "old"}) {
            int age = user.equals("admin") || user.equals("old") ? -100 : 0;
            sql("insert into t_monitor_user values (?, 'pw', false, dateadd(day, ?, now()))", user, age);
        }
        sql("insert into t_monitor_user_perm values ('ops', ?)", PATH);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new EchoHandler());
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
    public void badRequestsAndUsersAreRefused() throws IOException {
        assertResult(400, "Parameter parsing error", call("not json"));
        assertResult(422, "missing or invalid", call("{}"));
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
        String encoded = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
        return "{\"auth\": {\"username\": \"" + user + "\", \"password\": \"" + encoded + "\"}" + more + "}";
    }

    private static JSONObject call(String body) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + PATH);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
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
