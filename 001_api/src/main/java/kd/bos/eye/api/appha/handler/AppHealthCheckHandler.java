/*
 * Reports, for each application in the cluster, how many nodes sit at each health level, and flags
 * deployments at risk. handle0 calls checkApp, which reads the live per-application level counts
 * from ClusterHealth and builds one result per application. analyzeAppStatus then attaches a
 * warning to each result. The list is wrapped in a code/data/msg envelope and written as JSON. Any
 * exception becomes code -1 with the exception's message.
 */
package kd.bos.eye.api.appha.handler;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.eye.api.appha.entity.AppHealthCheckResult;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterHealth;
import kd.bos.util.JSONUtils;

/**
 * @description: 应用风险检测
 */
public class AppHealthCheckHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        try {
            response.put("code", 0);
            response.put("data", this.checkApp());
            response.put("msg", "success");
        } catch (Exception e) {
            response.put("code", -1);
            response.put("data", null);
            response.put("msg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * 应用风险检测
     */
    private List<AppHealthCheckResult> checkApp() {
        // Maps application name to health level code to node count. One result is built per entry,
        // in the map's iteration order.
        Map<String, Map<Integer, AtomicInteger>> appHealths = ClusterHealth.getClusterApplicationHealth();
        List<AppHealthCheckResult> appHealthCheckResultList = new ArrayList<>(appHealths.size());
        appHealths.forEach((appName, levelMap) -> {
            AppHealthCheckResult appHealthCheckResult = new AppHealthCheckResult();
            appHealthCheckResult.setAppName(appName);
            AtomicInteger normal = levelMap.get(HealthLevel.NORMAL.getLevel());
            // A level that is absent from the map counts as zero nodes. The same rule applies to
            // each of the four levels.
            int normalInt = (normal == null) ? 0 : normal.get();
            appHealthCheckResult.setHealthNode(normalInt);
            AtomicInteger busy = levelMap.get(HealthLevel.BUSY.getLevel());
            int busyInt = (busy == null) ? 0 : busy.get();
            appHealthCheckResult.setBusyNode(busyInt);
            AtomicInteger overload = levelMap.get(HealthLevel.OVERLOAD.getLevel());
            int overloadInt = (overload == null) ? 0 : overload.get();
            appHealthCheckResult.setOverloadNode(overloadInt);
            AtomicInteger error = levelMap.get(HealthLevel.ERROR.getLevel());
            int errorInt = (error == null) ? 0 : error.get();
            appHealthCheckResult.setExceptionNode(errorInt);
            // The total covers only the four levels read above; any other level code in the map is
            // not counted. For example, 2 normal, 1 busy, 0 overload and 1 error gives a total of
            // 4.
            appHealthCheckResult.setTotalNode(normalInt + busyInt + overloadInt + errorInt);
            this.analyzeAppStatus(appHealthCheckResult);

            appHealthCheckResultList.add(appHealthCheckResult);
        });

        return appHealthCheckResultList;
    }

    /**
     * Rules are checked in order. Exactly one node gives the "not deployed for high availability"
     * warning. Otherwise, at most one healthy node gives a risk warning with the total, overload
     * plus exception count, and healthy count. For example, a total of 3 with 1 healthy, 1
     * overloaded and 1 error gives a risk message with 2 overloaded or exception nodes. A total of
     * 0 also lands in the second branch, because its healthy count is 0.
     */
    private void analyzeAppStatus(AppHealthCheckResult appHealthCheckResult) {
        if (appHealthCheckResult.getTotalNode() == 1) {
            appHealthCheckResult.setWarnMessage("应用" + appHealthCheckResult.getAppName() + "总节点数为1，未进行高可用部署。");
        } else if (appHealthCheckResult.getHealthNode() <= 1) {
            appHealthCheckResult.setWarnMessage("应用" + appHealthCheckResult.getAppName() + "总节点数为" + appHealthCheckResult.getTotalNode() + "过载或异常节点数为" + (appHealthCheckResult.getOverloadNode() + appHealthCheckResult.getExceptionNode()) + "健康节点为" + appHealthCheckResult.getHealthNode() + "，存在风险。");
        } else {
            // An empty message marks an application with no risk, so the field is never left null.
            appHealthCheckResult.setWarnMessage("");
        }
    }
}
