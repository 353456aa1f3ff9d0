/*
 * Gives the rule-editing HTTP handlers their shared data lookups: stored rules by type, API
 * signatures and running application names. Rules are read as JSON rows from t_monitor_armor_rule
 * for the current cluster. API signatures come from the metadata database when one is configured,
 * otherwise from an MC service call, and both shapes are normalized to maps keyed by "signature".
 * Loading the class creates one ZooKeeper writer shared by every subclass, and updateRules writes
 * through it. Subclasses supply how rules are read from and saved to their data source.
 */
package kd.bos.eye.api.armor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.armor.transport.datasource.WritableDataSource;
import kd.bos.dc.utils.MCApiUtil;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.armor.dataSource.ZookeeperWritableSource;
import kd.bos.eye.api.armor.init.DataSourceInitFunc;
import kd.bos.eye.api.armor.vo.RuleVo;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.government.metadata.MetadataFactory;
import kd.bos.government.metadata.Result;
import kd.bos.government.metadata.db.DBHelper;
import kd.bos.government.metadata.db.DBRequest;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * The class type parameter T is the rule type that updateRules accepts; the generic methods
 * getRule, getFromDB and getRuleFromDataSource declare their own T, which shadows this one.
 */
public abstract class ArmorRuleHandler<T extends RuleVo>  extends AbstractHttpHandler {

    static final WritableDataSource zkWrite;

    static {
        // Runs once when the class is first initialized, for example on the first subclass
        // construction or the first getAppNames call, so DataSourceInitFunc runs at most once per
        // class loader.
        zkWrite =  new ZookeeperWritableSource();
        new DataSourceInitFunc().init();
    }

    private static final Log log = LogFactory.getLog(ArmorRuleHandler.class);

    private static final String SIGNATURE = "signature";

    private static final String GET_DATA_FROM_MC = "/kapi/app/mc/DataSaveGetService";

    private static List<Map<String, Object>> getApiMetadataFromDB() {
        // Integer.getInteger reads the system property armor.api.limit.count, falling back to 1000
        // when it is unset or not a number.
        int apiCount = Integer.getInteger("armor.api.limit.count", 1000);

        // 从数据库读取api元数据
        DBRequest dbRequest = new DBRequest();

        List<Object> queryList = new ArrayList<>(1);
        // Only the int limit is concatenated into the SQL; the cluster name is passed as a bound
        // parameter.
        String querySql = "select distinct top " + apiCount + ",0 a.fapiname from t_monitor_api_metadata a  where a.fclustername = ? ";
        queryList.add(Instance.getClusterName());
        dbRequest.setQueryRequest(new DBRequest.QueryRequest(querySql, queryList));
        List<Result> rows = MetadataFactory.getStatement().executeQuery(dbRequest);
        List<Map<String, Object>> resultList = new ArrayList<>(rows.size());
        // Each row becomes a one-entry map {"signature": apiName}, the same shape getApiList
        // accepts from MC.
        for (Result row : rows) {
            Map<String, Object> map = new HashMap<>(4);
            String apiName = row.getString("fapiname");
            map.put(SIGNATURE, apiName);
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * A set, so an application running on several instances appears once.
     */
    public static Set<String> getAppNames() {
        List<ServiceInfo> allNodeInfo = ServiceInfoFactory.get().getServiceList();
        Set<String> appNames = new HashSet<>(8);
        for (ServiceInfo nodeInfo : allNodeInfo) {
            appNames.add(nodeInfo.getAppName());
        }
        return appNames;
    }

    /**
     * Returns null, not an empty list, when no database is configured; callers must allow for
     * that.
     */
    public <T extends RuleVo> List<T> getRule(String ruleType, Class cla) throws Exception {

        List<T> rules = null;
        if (DBHelper.dbIsConfigured()) {
            rules = getFromDB(ruleType, cla);
        }
        return rules;
    }


    // 从数据库或MC获取API签名列表
    public List<Map<String, Object>> getApiList() {
        // Exceptions are logged and whatever was collected so far is returned, so callers get a
        // possibly empty list rather than an error.
        List<Map<String, Object>> arrayList = new ArrayList<>(180);
        Object mcapiInfo = null;
        boolean dbIsConfigured = false;
        try {
            if (DBHelper.dbIsConfigured()) {
                dbIsConfigured = true;
                mcapiInfo = getApiMetadataFromDB();
            } else {
                Map<String, Object> map = new HashMap<>(3);
                map.put("DCID", Instance.getClusterName());
                mcapiInfo = MCApiUtil.getMCAPIInfo(GET_DATA_FROM_MC, true, null, map);
            }
            if (null != mcapiInfo) {
                // A single String result is parsed as one JSON object and kept only if it has a
                // "signature" key.
                if (mcapiInfo instanceof String) {
                    Map<String, Object> cast = JSONUtils.cast((String) mcapiInfo, Map.class);
                    if(cast.containsKey(SIGNATURE)) {
                        arrayList.add(cast);
                    }
                } else if (mcapiInfo instanceof List && dbIsConfigured) {
                    List<Map<String, Object>> list = (List)mcapiInfo;
                    for (Map<String, Object> apiMap : list) {
                        arrayList.add(apiMap);
                    }
                } else if (mcapiInfo instanceof List) {
                    List<String> list = (List)mcapiInfo;
                    for (String mapStr : list) {
                        Map<String, Object> cast = JSONUtils.cast(mapStr, Map.class);
                        if (!StringUtils.isEmpty(mapStr) && !"null".equalsIgnoreCase(mapStr) && cast.containsKey(SIGNATURE)) {
                            arrayList.add(cast);
                        }
                    }
                }
            }

        } catch (Exception e) {
            log.error("get api list error", e);
        }
        return arrayList;
    }


    protected abstract <T extends RuleVo> List<T> getRuleFromDataSource();

    protected abstract void saveRuleToDataSource(RuleVo ruleVo);

    protected void updateRules(T rule) {
        zkWrite.write(rule);
    }

    /**
     * Any failing row aborts the whole read, wrapped as a KDException with paramError; a
     * successful read with no matching rows gives an empty list.
     */
    private <T extends RuleVo> List<T> getFromDB(String ruleType, Class cla) {
        DBRequest dbRequest = new DBRequest();
        String querySql = "select fvalue from t_monitor_armor_rule where fclustername = ? and ftype = ?";
        List<Object> queryList = new ArrayList<>(2);
        // Order matches the placeholders: cluster name first, then rule type.
        Collections.addAll(queryList, Instance.getClusterName(), ruleType);
        dbRequest.setQueryRequest(new DBRequest.QueryRequest(querySql, queryList));
        List<T> resultList = null;
        try {
            List<Result> rows = MetadataFactory.getStatement().executeQuery(dbRequest);
            resultList = new ArrayList<>(rows.size());
            for (Result row : rows) {
                String jsonValue = row.getString("fvalue");
                T rule = (T) JSONUtils.cast(jsonValue, cla, true);
                resultList.add(rule);
            }
        } catch (Exception e) {
            throw new KDException(BosErrorCode.paramError, e);
        }
        return resultList;
    }

}
