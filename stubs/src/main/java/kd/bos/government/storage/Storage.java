package kd.bos.government.storage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the governance storage of invoke reports, kept in t_gov_invoke_report.
 */
public class Storage {

    /**
     * Average pass and block QPS per resource of the app between startDate and endDate, only of
     * instanceId and of resources holding the resource keyword when those are given.
     */
    public Map<String, Map<String, Object>> queryArmorLinkData(Map<String, Object> condition) {
        StringBuilder sql = new StringBuilder("select fresource, avg(fpassqps), avg(fblockqps) from t_gov_invoke_report"
                + " where fappname = ? and ftime between ? and ?");
        List<Object> params = new ArrayList<>();
        params.add(condition.get("appName"));
        params.add(((Date) condition.get("startDate")).getTime());
        params.add(((Date) condition.get("endDate")).getTime());
        String instanceId = (String) condition.get("instanceId");
        if (instanceId != null && !instanceId.isEmpty()) {
            sql.append(" and finstanceid = ?");
            params.add(instanceId);
        }
        String resource = (String) condition.get("resource");
        if (resource != null && !resource.isEmpty()) {
            sql.append(" and fresource like ?");
            params.add("%" + resource + "%");
        }
        sql.append(" group by fresource");
        return DB.query(DBRoute.of("gov"), sql.toString(), params.toArray(), rs -> {
            Map<String, Map<String, Object>> result = new LinkedHashMap<>();
            while (rs.next()) {
                Map<String, Object> qps = new HashMap<>(2);
                qps.put("passQps", rs.getDouble(2));
                qps.put("blockQps", rs.getDouble(3));
                result.put(rs.getString(1), qps);
            }
            return result;
        });
    }
}
