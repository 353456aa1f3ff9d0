/*
 * Tests the six app health endpoints over samples inserted once for the class. insertSamples
 * registers each instance as "ha-" plus its short name, then adds health samples at t1 and at t2,
 * ten minutes later, plus one for a2 two days after t2. Each test calls one endpoint as the admin
 * and checks counts, lists or series derived from those rows. The expected numbers read level 0 as
 * healthy, 1 as busy, 2 as overload and 3 as exception.
 */
package kd.bos.eye.api.appha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.eye.EyeTestSupport;
import kd.bos.eye.api.appha.helper.HealthIndicatorConfigHelper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The six app health handlers through the monitor, on apps ha-A (5 instances), ha-B (1), ha-C (4).
 */
public class AppHealthHandlersTest extends EyeTestSupport {

    /**
     * The range spans one day that holds t1 and t2 but not a2's sample two days after t2.
     */
    private static final String RANGE = "\"dateTimeRange\": [\"2030-05-01 00:00:00\", \"2030-05-02 00:00:00\"]";

    /**
     * t1 and t2 are parsed in the JVM's default time zone, the same zone in which loadForward's
     * xAxis is expected to print them back.
     */
    private static long t1;

    private static long t2;

    @BeforeClass
    public static void insertSamples() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        t1 = format.parse("2030-05-01 10:00:00").getTime();
        t2 = format.parse("2030-05-01 10:10:00").getTime();
        // a3 and c4 are registered with no sample, and the expected counts treat such instances as
        // healthy.
        for (String instance : "ha-A:a1 ha-A:a2 ha-A:a3 ha-A:a4 ha-A:a5 ha-B:b1 ha-C:c1 ha-C:c2 ha-C:c3 ha-C:c4 ha-D:d1 ha-D:d2 ha-D:d3".split(" ")) {
            String[] parts = instance.split(":");
            sql("insert into t_mservice_service values (?, ?, '127.0.0.1', '9000')", parts[0], "ha-" + parts[1]);
        }
        sample("ha-A", "a1", t1, 3, 1.5, "{\"cpu\":\"99%\"}");
        sample("ha-A", "a1", t2, 0, 2.0, null);
        sample("ha-A", "a2", t1, 0, 3.0, null);
        // This is a2's newest sample, so appHealthCheck sees level 0 for a2, yet it lies outside
        // RANGE and the range queries skip it.
        sample("ha-A", "a2", t2 + 86400000L * 2, 0, 9.0, null);
        sample("ha-A", "a4", t2, 1, 4.0, null);
        sample("ha-A", "a5", t2, 3, 5.0, "{\"mem\":\"97%\"}");
        sample("ha-B", "b1", t1, 2, 1.0, null);
        sample("ha-C", "c1", t1, 1, 1.0, null);
        sample("ha-C", "c2", t1, 3, 1.0, null);
        sample("ha-C", "c3", t1, 2, 1.0, null);
        sample("ha-D", "d1", t1, 2, 1.0, null);
        sample("ha-D", "d2", t1, 2, 1.0, null);
        sample("ha-D", "d3", t1, 3, 1.0, null);
    }

    private static void sample(String app, String instance, long time, int level, double tps, String diagnose) {
        sql("insert into t_mservice_health values (?, ?, ?, ?, ?, ?)", app, "ha-" + instance, time, level, tps, diagnose);
    }

    /**
     * Keys each entry by the given field in a TreeMap, so keySet prints in sorted order.
     */
    private static Map<String, JSONObject> byKey(JSONArray list, String key) {
        Map<String, JSONObject> map = new TreeMap<>();
        list.forEach(o -> map.put(((JSONObject) o).getString(key), (JSONObject) o));
        return map;
    }

    /**
     * Only each instance's newest level counts. For ha-A the newest levels are a1 0 (its older
     * level 3 is ignored), a2 0, a3 none, a4 1 and a5 3. That gives 3 healthy (a1, a2, a3), 1
     * busy, 0 overload and 1 exception.
     */
    @Test
    public void appHealthCheckCountsNewestLevelsAndWarns() throws Exception {
        Map<String, JSONObject> apps = byKey(call("appHealthCheck", null).getJSONArray("data"), "appName");
        JSONObject a = apps.get("ha-A");
        assertEquals(Arrays.asList(5, 3, 1, 0, 1, ""), Arrays.asList(a.getInteger("totalNode"), a.getInteger("healthNode"),
                a.getInteger("busyNode"), a.getInteger("overloadNode"), a.getInteger("exceptionNode"), a.getString("warnMessage")));
        // A single instance draws the no-high-availability warning. For ha-C, c2 at 3 and c3 at 2
        // make 2 overload or exception nodes, c1 is busy, and c4 is the 1 healthy node.
        assertEquals("应用ha-B总节点数为1，未进行高可用部署。", apps.get("ha-B").getString("warnMessage"));
        assertEquals("应用ha-C总节点数为4过载或异常节点数为2健康节点为1，存在风险。", apps.get("ha-C").getString("warnMessage"));
        assertEquals("应用ha-D总节点数为3过载或异常节点数为3健康节点为0，存在风险。", apps.get("ha-D").getString("warnMessage"));
    }

    /**
     * Every in-range sample counts, not only the newest. For ha-A these are a1 3 and 0, a2 0, a4 1
     * and a5 3, giving normal 2, busy 1, overload 0 and error 2.
     */
    @Test
    public void appHealthQueryCountsSamplesInRange() throws Exception {
        JSONObject data = call("appHealthQuery", "{" + RANGE + "}").getJSONObject("data");
        // appHealthData runs parallel to appNames, so ha-A's index in one picks its entry in the
        // other.
        int index = data.getJSONArray("appNames").indexOf("ha-A");
        JSONObject a = data.getJSONArray("appHealthData").getJSONObject(index);
        assertEquals(Arrays.asList(2, 1, 0, 2), Arrays.asList(a.getInteger("normal"), a.getInteger("busy"),
                a.getInteger("overload"), a.getInteger("error")));
    }

    /**
     * Busy samples count as exceptions too: a1 at t1 (3), a4 at t2 (1) and a5 at t2 (3).
     */
    @Test
    public void exceptionQueryListsUnhealthySamples() throws Exception {
        JSONArray found = call("exceptionQuery", "{\"appName\": \"ha-A\", " + RANGE + "}").getJSONObject("data").getJSONArray("exceptionData");
        Map<String, JSONObject> byInstance = byKey(found, "instanceId");
        assertEquals("[ha-a1, ha-a4, ha-a5]", byInstance.keySet().toString());
        assertEquals(t1, byInstance.get("ha-a1").getLongValue("time"));
        assertEquals(1, byInstance.get("ha-a4").getIntValue("level"));
        // An empty body still answers code 0 with an empty list, not an error.
        JSONObject empty = call("exceptionQuery", "");
        assertEquals(0, empty.getIntValue("code"));
        assertEquals(0, empty.getJSONObject("data").getJSONArray("exceptionData").size());
    }

    @Test
    public void exceptionDetailsGivesDiagnoseOfSample() throws Exception {
        String body = "{\"instanceId\": \"ha-a5\", \"timestamp\": \"" + t2 + "\"}";
        assertEquals("[{\"mem\":\"97%\"}]", call("exceptionDetails", body).getJSONObject("data").getString("exceptionDetails"));
        // The timestamp arrives as a string, and a non-numeric one answers code -1.
        assertEquals(-1, call("exceptionDetails", "{\"instanceId\": \"ha-a5\", \"timestamp\": \"x\"}").getIntValue("code"));
        assertEquals("[]", call("exceptionDetails", "").getJSONObject("data").getString("exceptionDetails"));
    }

    /**
     * A GET reads the configs. An edit with indicatorItems changes the answer and the table row,
     * while an edit without them answers code -1.
     */
    @Test
    public void healthIndicatorConfigReadsEditsAndReloads() throws Exception {
        JSONObject read = call("healthIndicatorConfig", null).getJSONObject("data");
        assertEquals(95, read.getJSONObject("cpu").getJSONObject("overloadThreshold").get("value"));
        assertTrue(read.getJSONObject("memory").containsKey("busyThreshold"));
        String edit = "{\"requestType\": \"edit\", \"indicatorName\": \"cpu\", \"indicatorItems\": {\"busyThreshold\": 70}}";
        JSONObject cpu = call("healthIndicatorConfig", edit).getJSONObject("data").getJSONObject("cpu");
        assertEquals(70, cpu.getJSONObject("busyThreshold").get("value"));
        assertEquals(-1, call("healthIndicatorConfig", "{\"requestType\": \"edit\", \"indicatorName\": \"cpu\"}").getIntValue("code"));
        assertEquals("70", value("select fvalue from t_monitor_indicator_config where findicator = 'cpu' and fitem = 'busyThreshold'"));
        sql("insert into t_monitor_indicator_config values ('memory', 'overloadThreshold', '90')");
        // Reloads the configs from the table, so the memory row inserted directly above appears in
        // the next answer.
        HealthIndicatorConfigHelper.initIndicatorConfigs();
        JSONObject memory = call("healthIndicatorConfig", "{}").getJSONObject("data").getJSONObject("memory");
        assertEquals(90, memory.getJSONObject("overloadThreshold").get("value"));
    }

    @Test
    public void loadForwardGivesSeriesPerInstance() throws Exception {
        // appNames lists every app regardless of the selection, while loadForwardData holds only
        // the selected apps.
        JSONObject data = call("loadForward", "{" + RANGE + ", \"selectedAppNames\": [\"ha-A\"]}").getJSONObject("data");
        assertTrue(data.getJSONArray("appNames").containsAll(Arrays.asList("ha-A", "ha-B", "ha-C")));
        JSONObject a = data.getJSONArray("loadForwardData").getJSONObject(0);
        assertEquals("ha-A", a.getString("instanceName"));
        assertEquals("[\"2030-05-01 10:00:00\",\"2030-05-01 10:10:00\"]", a.getString("xAxis"));
        Map<String, JSONObject> series = byKey(a.getJSONArray("seriesData"), "nodeName");
        assertEquals("[ha-a1, ha-a2, ha-a4, ha-a5]", series.keySet().toString());
        // a2 has 3.0 at t1 and no in-range sample at t2, and the gap is filled with "0".
        assertEquals("[\"3.0\",\"0\"]", series.get("ha-a2").getString("data"));
        assertEquals("[\"0\",\"4.0\"]", series.get("ha-a4").getString("data"));
        JSONObject none = call("loadForward", "{" + RANGE + ", \"selectedAppNames\": []}").getJSONObject("data");
        assertEquals(0, none.getJSONArray("loadForwardData").size());
    }
}
