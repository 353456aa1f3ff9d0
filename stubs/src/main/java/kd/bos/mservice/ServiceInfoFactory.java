package kd.bos.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Stand-in for the service registry: the instances registered in t_mservice_service.
 */
public class ServiceInfoFactory {

    private static final ServiceInfoFactory INSTANCE = new ServiceInfoFactory();

    public static ServiceInfoFactory get() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        return DB.query(DBRoute.of("mservice"), "select fappname, finstanceid, fhostip, fmonitorport from t_mservice_service order by fappname, finstanceid",
                new Object[0], rs -> {
                    List<ServiceInfo> services = new ArrayList<>();
                    while (rs.next()) {
                        services.add(new ServiceInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
                    }
                    return services;
                });
    }
}
