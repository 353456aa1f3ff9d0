/*
 * Checks the onlineSession metric through queryMetrics. Sessions are inserted into two account
 * databases, and the test polls until the numbers taken from the answer's HTML text match. CELL
 * captures the digits between bold'> and the next <, in order of appearance.
 */
package kd.bos.eye.api.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.RequestContextInfo;
import kd.bos.eye.EyeTestSupport;

import org.junit.Test;

/**
 * queryMetrics: the online sessions of every account, and an unknown metrics name.
 */
public class QueryMetricsHandlerTest extends EyeTestSupport {

    private static final Pattern CELL = Pattern.compile("bold'>(\\d+)<");

    @Test
    public void onlineSessionSumsOpenSessionsOfEveryAccount() throws Exception {
        // The request context sends the following sql to acct1, and closing it ends that routing.
        try (AutoCloseable c = new RequestContextInfo("t1", "acct1").setupThreadRequestContext()) {
            // Rows with a null end are open. Here acct1 holds 5 open web and 2 open mobile rows,
            // and its last web row, ended at now(), is not counted.
            sql("insert into t_bas_session_history values ('web', null), ('web', null), ('web', null), ('web', null),"
                    + " ('web', null), ('mobile', null), ('mobile', null), ('web', now())");
        }
        try (AutoCloseable c = new RequestContextInfo("t2", "acct2").setupThreadRequestContext()) {
            // acct2 adds 3 web and 1 ios. That gives total 5+2+3+1 = 11 and web 5+3 = 8, while ios
            // counts in the total but not in mobile's 2.
            sql("insert into t_bas_session_history values ('web', null), ('web', null), ('web', null), ('ios', null)");
        }
        // total, web, mobile; the gauges are sampled every second
        List<String> expected = Arrays.asList("11", "8", "2");
        List<String> cells = null;
        // Tries up to 50 times, 200 ms apart, because the gauges only refresh on the one-second
        // report period set in the fixture.
        for (int i = 0; i < 50 && !expected.equals(cells); i++) {
            Thread.sleep(200);
            JSONObject answer = call("queryMetrics", "{\"metrics\": \"onlineSession\"}");
            assertEquals(0, answer.getIntValue("code"));
            cells = new ArrayList<>();
            Matcher matcher = CELL.matcher(answer.getJSONObject("data").getString("text"));
            while (matcher.find()) {
                cells.add(matcher.group(1));
            }
        }
        assertEquals(expected, cells);
    }

    @Test
    public void unknownMetricsAnswersEmptyChart() throws Exception {
        JSONObject answer = call("queryMetrics", "{\"metrics\": \"noSuchMetrics\"}");
        assertEquals(0, answer.getIntValue("code"));
        assertTrue(answer.getString("msg").startsWith("query error:"));
        assertFalse(answer.getJSONObject("data").containsKey("text"));
    }
}
