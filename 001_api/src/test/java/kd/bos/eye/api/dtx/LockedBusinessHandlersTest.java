/*
 * Tests listing and deleting rows of t_dtx_locked_business, and the op log row each call writes.
 * LAST_OPLOG reads the newest row back as user|ip|type|object|description.
 */
package kd.bos.eye.api.dtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.eye.EyeTestSupport;

import org.junit.Test;

/**
 * lockedBusiness and deleteLockedBusiness, with the op log rows they write.
 */
public class LockedBusinessHandlersTest extends EyeTestSupport {

    private static final String LAST_OPLOG = "select top 1 fusername || '|' || fclientip || '|' || foptype || '|' || fopobject || '|' || fdescription"
            + " from t_monitor_oplog order by fid desc";

    @Test
    public void listsEveryOrTheGivenRows() throws Exception {
        // An empty body lists every row, and a fids array limits the list to those ids.
        sql("insert into t_dtx_locked_business values ('lbt-1', 'x1', 'order', now()), ('lbt-2', 'x2', 'invoice', now())");
        assertTrue(fids(call("lockedBusiness", "{}")).containsAll(Arrays.asList("lbt-1", "lbt-2")));
        assertEquals(Collections.singletonList("lbt-2"), fids(call("lockedBusiness", "{\"fids\": [\"lbt-2\"]}")));
        assertEquals("admin|127.0.0.1|打开|调用参数监控|查看调用参数", value(LAST_OPLOG));
    }

    @Test
    public void deletesTheGivenRowsOnce() throws Exception {
        sql("insert into t_dtx_locked_business values ('lbt-3', 'x3', 'bill', now()), ('lbt-4', 'x4', 'bill', now())");
        // lbt-9 doesn't exist, so the first call deletes only lbt-3, reports true and leaves
        // lbt-4.
        String body = "{\"fids\": [\"lbt-3\", \"lbt-9\"]}";
        String logged = "admin|127.0.0.1|执行|锁定业务ID监控|删除锁定业务ID数据: [lbt-3, lbt-9]";
        assertTrue(call("deleteLockedBusiness", body).getJSONObject("data").getBooleanValue("isDeleted"));
        assertEquals("lbt-4", value("select fid from t_dtx_locked_business where fid in ('lbt-3', 'lbt-4')"));
        assertEquals(logged, value(LAST_OPLOG));

        // The second call finds nothing to delete and reports false, yet it still logs, so two
        // rows end with lbt-9].
        assertFalse(call("deleteLockedBusiness", body).getJSONObject("data").getBooleanValue("isDeleted"));
        assertEquals(logged, value(LAST_OPLOG));
        assertEquals("2", value("select count(*) from t_monitor_oplog where fdescription like '%lbt-9]'"));

        String count = value("select count(*) from t_monitor_oplog");
        // A body that isn't JSON answers code -1 and adds no op log row.
        assertEquals(-1, call("deleteLockedBusiness", "not json").getIntValue("code"));
        assertEquals(count, value("select count(*) from t_monitor_oplog"));
    }

    /**
     * Collects the fid of each lockedBusinessInfos entry, in answer order.
     */
    private static List<String> fids(JSONObject answer) {
        List<String> fids = new ArrayList<>();
        answer.getJSONObject("data").getJSONArray("lockedBusinessInfos").forEach(info -> fids.add(((JSONObject) info).getString("fid")));
        return fids;
    }
}
