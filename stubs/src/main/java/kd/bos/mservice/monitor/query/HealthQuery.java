package kd.bos.mservice.monitor.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the health history query, over the samples in t_mservice_health.
 */
public class HealthQuery {

    private static final DBRoute ROUTE = DBRoute.of("mservice");

    /**
     * Per app, the samples at each level between start and end.
     */
    public static Map<String, TotalAppHealthData> queryHistoryApplicationHealth(Date start, Date end) {
        return DB.query(ROUTE, "select fappname, flevel from t_mservice_health where ftime between ? and ? order by fappname",
                new Object[]{start.getTime(), end.getTime()}, rs -> {
                    Map<String, TotalAppHealthData> healths = new LinkedHashMap<>();
                    while (rs.next()) {
                        healths.computeIfAbsent(rs.getString(1), app -> new TotalAppHealthData()).add(rs.getInt(2));
                    }
                    return healths;
                });
    }

    /**
     * The samples above NORMAL of the app between start and end, of one instance or, for "", of
     * every instance.
     */
    public static List<NodehealthDetailInfo> queryHistoryUnhealthDetail(String appName, String instanceId, Date start, Date end) {
        return DB.query(ROUTE, "select finstanceid, ftime, flevel from t_mservice_health where fappname = ? and (? = '' or finstanceid = ?)"
                        + " and ftime between ? and ? and flevel > 0 order by ftime",
                new Object[]{appName, instanceId, instanceId, start.getTime(), end.getTime()}, rs -> {
                    List<NodehealthDetailInfo> details = new ArrayList<>();
                    while (rs.next()) {
                        details.add(new NodehealthDetailInfo(rs.getString(1), rs.getLong(2), rs.getInt(3)));
                    }
                    return details;
                });
    }

    /**
     * The diagnose of the instance's samples at the time, by time.
     */
    public static Map<Long, HealthAssistDiagnoseData> queryAssistDiagnose(String instanceId, long time) {
        return DB.query(ROUTE, "select ftime, fdiagnose from t_mservice_health where finstanceid = ? and ftime = ?",
                new Object[]{instanceId, time}, rs -> {
                    Map<Long, HealthAssistDiagnoseData> diagnoses = new LinkedHashMap<>();
                    while (rs.next()) {
                        String diagnose = rs.getString(2);
                        Map<String, String> items = diagnose == null ? new LinkedHashMap<>()
                                : JSON.parseObject(diagnose, new TypeReference<LinkedHashMap<String, String>>() {});
                        diagnoses.put(rs.getLong(1), new HealthAssistDiagnoseData(items));
                    }
                    return diagnoses;
                });
    }

    /**
     * The TPS of the app's instances between start and end: {app: {xAxis: [times], instanceId:
     * [tps or null at each time]}}.
     */
    public static JSONObject queryHistoryTps(String appName, Date start, Date end) {
        return DB.query(ROUTE, "select finstanceid, ftime, ftps from t_mservice_health where fappname = ? and ftime between ? and ?",
                new Object[]{appName, start.getTime(), end.getTime()}, rs -> {
                    TreeSet<Long> times = new TreeSet<>();
                    Map<String, Map<Long, Double>> tpsByInstance = new LinkedHashMap<>();
                    while (rs.next()) {
                        times.add(rs.getLong(2));
                        tpsByInstance.computeIfAbsent(rs.getString(1), id -> new LinkedHashMap<>()).put(rs.getLong(2), rs.getDouble(3));
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    JSONObject series = new JSONObject(true);
                    JSONArray xAxis = new JSONArray();
                    times.forEach(time -> xAxis.add(format.format(new Date(time))));
                    series.put("xAxis", xAxis);
                    tpsByInstance.forEach((instanceId, tps) -> {
                        JSONArray points = new JSONArray();
                        times.forEach(time -> points.add(tps.get(time)));
                        series.put(instanceId, points);
                    });
                    JSONObject result = new JSONObject(true);
                    result.put(appName, series);
                    return result;
                });
    }
}
