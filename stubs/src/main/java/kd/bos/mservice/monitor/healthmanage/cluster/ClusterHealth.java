package kd.bos.mservice.monitor.healthmanage.cluster;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Stand-in for the cluster's live health: each registered instance at the level of its newest
 * t_mservice_health sample, NORMAL when it has none.
 */
public class ClusterHealth {

    /**
     * Per app, the number of instances at each level.
     */
    public static Map<String, Map<Integer, AtomicInteger>> getClusterApplicationHealth() {
        return DB.query(DBRoute.of("mservice"), "select s.fappname, (select h.flevel from t_mservice_health h"
                        + " where h.fappname = s.fappname and h.finstanceid = s.finstanceid order by h.ftime desc limit 1)"
                        + " from t_mservice_service s order by s.fappname, s.finstanceid",
                new Object[0], rs -> {
                    Map<String, Map<Integer, AtomicInteger>> appHealths = new LinkedHashMap<>();
                    while (rs.next()) {
                        int level = rs.getObject(2) == null ? HealthLevel.NORMAL.getLevel() : rs.getInt(2);
                        appHealths.computeIfAbsent(rs.getString(1), app -> new LinkedHashMap<>())
                                .computeIfAbsent(level, l -> new AtomicInteger()).incrementAndGet();
                    }
                    return appHealths;
                });
    }

    /**
     * The names of the registered apps.
     */
    public static List<String> getClusterApplicationNames() {
        return ServiceInfoFactory.get().getServiceList().stream().map(ServiceInfo::getAppName).distinct().collect(Collectors.toList());
    }
}
