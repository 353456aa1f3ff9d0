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
        Map<String, Map<Integer, AtomicInteger>> appHealths = new LinkedHashMap<>();
        for (ServiceInfo service : ServiceInfoFactory.get().getServiceList()) {
            Integer level = DB.query(DBRoute.of("mservice"),
                    "select flevel from t_mservice_health where fappname = ? and finstanceid = ? order by ftime desc limit 1",
                    new Object[]{service.getAppName(), service.getInstanceId()},
                    rs -> rs.next() ? rs.getInt(1) : HealthLevel.NORMAL.getLevel());
            appHealths.computeIfAbsent(service.getAppName(), app -> new LinkedHashMap<>())
                    .computeIfAbsent(level, l -> new AtomicInteger()).incrementAndGet();
        }
        return appHealths;
    }

    /**
     * The names of the registered apps.
     */
    public static List<String> getClusterApplicationNames() {
        return ServiceInfoFactory.get().getServiceList().stream().map(ServiceInfo::getAppName).distinct().collect(Collectors.toList());
    }
}
