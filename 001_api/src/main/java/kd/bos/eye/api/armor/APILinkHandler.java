/*
 * Serves the topology-link page: it queries stored call-link data for one application over a time
 * window and returns it as resources sorted by total QPS, highest first. If the breaker switch is
 * off, it instead returns code 0 with the config key to enable and queries nothing. The storage
 * backend is chosen once at class load and shared by all instances. Only date parsing errors
 * become a code -1 response. Other exceptions leave the method without a response being written.
 */
package kd.bos.eye.api.armor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.armor.core.util.StringUtil;
import kd.bos.bundle.BosRes;
import kd.bos.eye.api.armor.vo.ResourceVo;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.govern.GovernConfigs;
import kd.bos.government.StorageType;
import kd.bos.government.storage.Storage;
import kd.bos.government.storage.StorageFactory;
import kd.bos.instance.Instance;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.util.JSONUtils;

/**
 * @Description 提供对应接口，前端展示拓扑链路
 */
public class APILinkHandler extends AbstractHttpHandler {
    private static final OpLogger opLogger = OpLogManager.getLogger();

    /**
     * Resolved once at class load from the system property apm.gov.invoke.report.storage.type,
     * with "elasticsearch" as the default, so changing the property needs a restart.
     */
    private static final StorageType storageType = StorageType.getStorageType(System.getProperty("apm.gov.invoke.report.storage.type", "elasticsearch"));

    protected static final Storage storage = StorageFactory.getStorage(storageType);

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {

        ApiResponse<Object> response = null;
        // The data map tells the front end which setting (gov.breaker.enable) to turn on, and the
        // early return skips parameter parsing and the storage query.
        if (!GovernConfigs.getBreakerEnable()) {
            response = new ApiResponse<>();
            Map<String, Object> retMap = new HashMap<>(8);
            response.setCode(0);
            retMap.put("enable", "false");
            retMap.put("key", "gov.breaker.enable");
            response.setData(retMap);
            opLogger.opLog(exchange, OpType.OPEN,"流量监控","流量监控未开启");
            writeJson(JSONUtils.toString(response), exchange);
            return;
        }
        try {
            Map<String,String> params = getParams(exchange, false);

            String appName = params.get("selectAppName"); //应用名
            String instanceId = params.get("selectInstanceId"); //实例名
            String resource = params.get("searchKey"); //资源搜索关键字
            String startDate = params.get("startDate");
            String endDate = params.get("endDate");
            response = new ApiResponse<>();
            // With no app selected, the first service in list order whose app name contains "bos"
            // is used. If none matches, the line below falls back to this instance's own app name.
            if (StringUtil.isEmpty(appName)) {
                List<ServiceInfo> list = ServiceInfoFactory.get().getServiceList();
                for (ServiceInfo serviceInfo : list) {
                    String tempAppName = serviceInfo.getAppName();
                    if (tempAppName.contains("bos")) {
                        appName = tempAppName;
                        break;
                    }
                }
            }
            if (StringUtil.isEmpty(appName)) {
                appName = Instance.getAppName();
            }
            // A new formatter per request, since SimpleDateFormat keeps mutable parse state and
            // must not be shared across threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // instanceId and resource go into the query unchanged and may be null when the request
            // omits them.
            Map<String,Object> storageMap = new HashMap<>(5);
            storageMap.put("appName",appName);
            storageMap.put("instanceId",instanceId);
            storageMap.put("resource",resource);
            // startDate must match yyyy-MM-dd HH:mm:ss. A mismatch or a missing startDate raises
            // ParseException, which is answered below with code -1.
            if (startDate == null) {
                throw new ParseException("startDate is empty", 0);
            }
            storageMap.put("startDate",dateFormat.parse(startDate));
            // A missing endDate means "now", so a request with only startDate covers everything
            // from that moment up to the time of the call.
            storageMap.put("endDate",endDate != null ? dateFormat.parse(endDate) : new Date());

            Map<String, Map<String, Object>> resultMap = storage.queryArmorLinkData(storageMap);
            Map<String,Object> returnMap = new HashMap<>(2);
            List<ResourceVo> resultList = ResourceVo.fromMap(resultMap);

            // Sorted descending by getTotalQps, so the busiest resources come first in
            // apiLinkList.
            resultList.sort(Comparator.comparing(ResourceVo::getTotalQps).reversed());

            returnMap.put("apiLinkList",resultList);
            returnMap.put("appName",appName);
            // Calling this static method initializes ArmorRuleHandler on first use, which also
            // runs its static block (the ZooKeeper writer and DataSourceInitFunc).
            returnMap.put("appNameList",ArmorRuleHandler.getAppNames());

            response.setCode(0);
            response.setData(returnMap);
            opLogger.opLog(exchange, OpType.OPEN,"流量监控","打开流量监控页面");
        } catch (ParseException pe) {
            response.setCode(-1);
            response.setMsg(BosRes.get("bos-eye", "APILinkHandler_1", "链路监控查询异常，异常信息：" + pe.getMessage()));
            opLogger.opLog(exchange, OpType.OPEN,"流量监控","打开流量监控页面异常: " + pe.getMessage());
        }
        // Reached after both success and a parse failure, so exactly one JSON body is written on
        // these paths.
        writeJson(JSONUtils.toString(response), exchange);
    }
}
