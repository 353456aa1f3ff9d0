/*
 * Tests apiLink and degradeRule, and the start-time rebuild of the degrade rule path.
 * gov.breaker.enable is set before each test and cleared after it. Each degradeRule body carries a
 * requestType: 1 opens the page, 0 adds, 2 edits and 3 deletes. The tests check the row in
 * t_monitor_armor_rule, its node under RULES in ZooKeeper, and the newest op log row.
 */
package kd.bos.eye.api.armor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;

import kd.bos.eye.EyeTestSupport;
import kd.bos.eye.util.EyeZkFactory;

import org.apache.curator.framework.CuratorFramework;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * apiLink and degradeRule, and the degrade rules rebuilt in ZooKeeper at start.
 */
public class ArmorHandlersTest extends EyeTestSupport {

    /**
     * Matches the rule path of type degrade for the cluster name default, the same prefix as
     * STALE_NODE.
     */
    private static final String RULES = "/monitor/armor/default/degrade";

    /**
     * This is the URL-encoded range from 2026-12-17 00:00:00 to 2026-12-18 00:00:00, where %20 is
     * a space and %3A a colon.
     */
    private static final String RANGE = "startDate=2026-12-17%2000%3A00%3A00&endDate=2026-12-18%2000%3A00%3A00";

    /**
     * Reads the op type and object of the row with the highest fid.
     */
    private static final String LAST_OPLOG = "select top 1 foptype || '|' || fopobject from t_monitor_oplog order by fid desc";

    private final CuratorFramework zk = EyeZkFactory.getZkClient();

    @Before
    public void enableBreaker() {
        System.setProperty("gov.breaker.enable", "true");
    }

    @After
    public void clearBreaker() {
        System.clearProperty("gov.breaker.enable");
    }

    @Test
    public void apiLinkListsTheFirstBosAppByTotalQpsAndRefusesABadDate() throws Exception {
        // /link/order has two samples a minute apart and averages to pass 15 = (10+20)/2 and block
        // 3 = (2+4)/2, so total 18. /link/user totals 50 and sorts first. /link/old, at 1000 ms
        // after the epoch, falls outside the range.
        long time = LocalDateTime.of(2026, 12, 17, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        sql("insert into t_mservice_service values ('a-bos-link', 'abl-1', '127.0.0.1', '9001')");
        sql("insert into t_gov_invoke_report values ('a-bos-link', 'abl-1', '/link/order', ?, 10, 2),"
                + " ('a-bos-link', 'abl-1', '/link/order', ?, 20, 4), ('a-bos-link', 'abl-1', '/link/user', ?, 50, 0),"
                + " ('a-bos-link', 'abl-1', '/link/old', 1000, 500, 0)", time, time + 60000, time);
        JSONObject data = call("apiLink?selectAppName=&selectInstanceId=&searchKey=&" + RANGE, null).getJSONObject("data");
        assertEquals("a-bos-link", data.getString("appName"));
        assertTrue(data.getJSONArray("appNameList").contains("a-bos-link"));
        JSONArray links = data.getJSONArray("apiLinkList");
        assertEquals(2, links.size());
        assertEquals("/link/user", links.getJSONObject(0).getString("resource"));
        assertEquals(JSON.parseObject("{\"resource\": \"/link/order\", \"passQps\": 15.0, \"blockQps\": 3.0, \"totalQps\": 18.0}"),
                links.getJSONObject(1));

        // The slash date fails to parse and answers code -1, with the parser's message passed
        // through in msg.
        JSONObject bad = call("apiLink?startDate=2026%2F12%2F17", null);
        assertEquals(-1, bad.getIntValue("code"));
        assertTrue(bad.getString("msg"), bad.getString("msg").contains("Unparseable date: \"2026/12/17\""));
    }

    @Test
    public void degradeRuleOpensAddsEditsAndDeletesInDatabaseAndZooKeeper() throws Exception {
        // The start-time rebuild may still be running, so wait for it before changing the same
        // path.
        awaitRebuild();
        // The duplicate rows for cluster default show /armor-t/a only once, and the row for
        // cluster other leaves /armor-t/b out.
        sql("insert into t_monitor_api_metadata values ('default', '/armor-t/a'), ('default', '/armor-t/a'), ('other', '/armor-t/b')");
        JSONObject data = degrade("{\"id\": \"armor-open\", \"ruleType\": \"degrade\", \"requestType\": 1}");
        assertEquals(1, data.getJSONArray("apiList").stream().filter(api -> api.toString().contains("/armor-t/a")).count());
        assertFalse(data.getJSONArray("apiList").toString().contains("/armor-t/b"));
        assertTrue(data.containsKey("appNames"));
        // Opening writes no rule, neither in ZooKeeper nor in the table; it only adds an op log
        // row.
        assertNull(zk.checkExists().forPath(RULES + "/armor-open"));
        assertEquals("0", value("select count(*) from t_monitor_armor_rule where fid = 'armor-open'"));
        assertEquals("打开|流控规则", value(LAST_OPLOG));

        // The add has no id, so the generated id is read back from the rules list.
        data = degrade("{\"ruleType\": \"degrade\", \"requestType\": 0, \"resource\": \"/armor-t/a\", \"count\": 100, \"timeWindow\": 10}");
        String id = rule(data, "/armor-t/a").getString("id");
        assertEquals(100.0, node(id).getDoubleValue("count"), 0);
        assertEquals("/armor-t/a", JSON.parseObject(value("select fvalue from t_monitor_armor_rule where fid = ?", id)).getString("resource"));
        assertEquals("新增|流控规则", value(LAST_OPLOG));

        // The edit changes count from 100 to 50 in the answer, and the node shows the same value.
        String edit = "{\"id\": \"" + id + "\", \"ruleType\": \"degrade\", \"requestType\": 2, \"resource\": \"/armor-t/a\", \"count\": 50}";
        assertEquals(50.0, rule(degrade(edit), "/armor-t/a").getDoubleValue("count"), 0);
        assertEquals(50.0, node(id).getDoubleValue("count"), 0);
        assertEquals("修改|流控规则", value(LAST_OPLOG));

        // Deleting removes the rule from the answer, the node and the table row.
        data = degrade("{\"id\": \"" + id + "\", \"ruleType\": \"degrade\", \"requestType\": 3}");
        assertNull(rule(data, "/armor-t/a"));
        assertNull(zk.checkExists().forPath(RULES + "/" + id));
        assertEquals("0", value("select count(*) from t_monitor_armor_rule where fid = ?", id));
        assertEquals("删除|流控规则", value(LAST_OPLOG));
    }

    @Test
    public void bothAnswerDisabledWhenTheBreakerIsOff() throws Exception {
        // This overrides the value set by @Before, and @After clears it.
        System.setProperty("gov.breaker.enable", "false");
        JSONObject disabled = JSON.parseObject("{\"enable\": \"false\", \"key\": \"gov.breaker.enable\"}");
        assertEquals(disabled, call("apiLink", null).getJSONObject("data"));
        assertEquals(disabled, call("degradeRule", "{\"ruleType\": \"degrade\", \"requestType\": 1}").getJSONObject("data"));
    }

    /**
     * The stale node had no database row, so the rebuild removed it, and the seed rule from the
     * database was written as a node.
     */
    @Test
    public void startRebuildsTheRulePathFromTheDatabase() throws Exception {
        awaitRebuild();
        assertNull(zk.checkExists().forPath(STALE_NODE));
        assertEquals("/seed", node(SEED_RULE).getString("resource"));
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 s), until the stale node is gone and the seed
     * node exists. On timeout it returns quietly and leaves the failure to the caller's
     * assertions.
     */
    private void awaitRebuild() throws Exception {
        for (int i = 0; i < 100 && (zk.checkExists().forPath(STALE_NODE) != null
                || zk.checkExists().forPath(RULES + "/" + SEED_RULE) == null); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The whole answer serves as the assertion message, so a failure shows the server's msg.
     */
    private static JSONObject degrade(String body) throws Exception {
        JSONObject answer = call("degradeRule", body);
        assertEquals(answer.toString(), 0, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    /**
     * Returns null when no rule has that resource.
     */
    private static JSONObject rule(JSONObject data, String resource) {
        return data.getJSONArray("rules").stream().map(r -> (JSONObject) r)
                .filter(r -> resource.equals(r.getString("resource"))).findFirst().orElse(null);
    }

    /**
     * The node's bytes are read as UTF-8 JSON.
     */
    private JSONObject node(String id) throws Exception {
        return JSON.parseObject(new String(zk.getData().forPath(RULES + "/" + id), StandardCharsets.UTF_8));
    }
}
