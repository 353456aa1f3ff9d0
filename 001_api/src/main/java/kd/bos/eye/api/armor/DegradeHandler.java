/*
 * Handles degrade (circuit-breaker) rule requests. Each POST carries a DegradeRuleVo, which is
 * written through the shared ZooKeeper writer unless requestType is 1. The reply then holds the
 * database rules of that type, the API signature list and the application names. The first
 * construction per class load also starts a background thread. When a database is configured and
 * EyeZkFactory.isModifyZKUrl("degrade") is true, that thread takes a distributed lock, deletes the
 * degrade rule tree in ZooKeeper and rewrites every database rule as a child node named by its id.
 * The ZooKeeper location comes from DegradeRuleManager's current data source, which must be a
 * ZookeeperDataSource for the casts to hold.
 */
package kd.bos.eye.api.armor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.armor.core.slots.block.degrade.DegradeRule;
import kd.bos.armor.core.slots.block.degrade.DegradeRuleManager;
import kd.bos.dlock.DLock;
import kd.bos.eye.api.armor.dataSource.ZookeeperDataSource;
import kd.bos.eye.api.armor.vo.DegradeRuleVo;
import kd.bos.eye.api.armor.vo.RuleVo;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.eye.util.EyeZkFactory;
import kd.bos.govern.GovernConfigs;
import kd.bos.government.metadata.db.DBHelper;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.Stat;

/**
 * @Description 熔断规则处理
 */
public class DegradeHandler extends ArmorRuleHandler<DegradeRuleVo> {

    {
        // This instance initializer runs on every construction. The compareAndSet makes init start
        // only once per loaded class. Static fields are set before instance initializers run, so
        // started is never null here.
        if (started.compareAndSet(false, true)) {
            init();
        }
    }

    private static final OpLogger opLogger = OpLogManager.getLogger();

    private static Log log =  LogFactory.getLog(DegradeHandler.class);

    private static final String lockPath = "/dlock/monitor/armor/degradeRuleInit";

    /**
     * Static, so the rebuild thread starts once per loaded class no matter how many handlers are
     * constructed.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * The work runs on a separate thread named InitDegradeRule, so construction never waits on the
     * lock or on ZooKeeper.
     */
    private void init() {
        new Thread(() -> {
            DLock dLock = null;
            try {

                // Returning here leaves dLock null, so the finally block skips unlock.
                if (!DBHelper.dbIsConfigured() || !EyeZkFactory.isModifyZKUrl("degrade")) {
                    return;
                }
                dLock = DLock.create(lockPath);
                // When tryLock fails, another node is assumed to be rebuilding and this node does
                // nothing further.
                if (dLock.tryLock()) {
                    //获取当前数据源
                    ZookeeperDataSource<List<DegradeRule>> degradeRuleDataSource = (ZookeeperDataSource<List<DegradeRule>>) DegradeRuleManager.getDataSource();
                    CuratorFramework client = degradeRuleDataSource.getZkClient();
                    // Clearing the whole tree first means rules removed from the database do not
                    // survive the rebuild. Between this delete and the rewrite below, ZooKeeper
                    // holds no degrade rules.
                    client.delete().deletingChildrenIfNeeded().forPath(degradeRuleDataSource.getPath());
                    // Not null here, because the early return above already required a configured
                    // database.
                    List<DegradeRuleVo> degradeRuleVos = getRule("degrade", DegradeRuleVo.class);
                    for (DegradeRuleVo ruleVo : degradeRuleVos) {
                        this.saveRuleToDataSource(ruleVo);
                    }
                }
            } catch (Exception e) {
                log.error("DegradeHandler initDegradeRule error", e);
            } finally {
                if (dLock != null) {
                    dLock.unlock();
                }
            }

        },"InitDegradeRule").start();
    }

    @Override
    protected List<DegradeRuleVo> getRuleFromDataSource() {
        ZookeeperDataSource<List<DegradeRule>> degradeRuleDataSource = (ZookeeperDataSource<List<DegradeRule>>) DegradeRuleManager.getDataSource();
        // The TypeReference subclass keeps the generic element type, so fastjson builds
        // DegradeRuleVo items rather than plain maps.
        return JSON.parseObject(degradeRuleDataSource.readSource(), new TypeReference<List<DegradeRuleVo>>() {
        });
    }

    @Override
    protected void saveRuleToDataSource(RuleVo ruleVo) {
        try {
            //获取当前数据源
            ZookeeperDataSource<List<DegradeRule>> degradeRuleDataSource = (ZookeeperDataSource<List<DegradeRule>>) DegradeRuleManager.getDataSource();
            CuratorFramework client = degradeRuleDataSource.getZkClient();
            String value = JSON.toJSONString(ruleVo);
            // One child node per rule: for a data source path "/rules" and id "42" the node is
            // "/rules/42".
            String childrenPath = degradeRuleDataSource.getPath() + '/' + ruleVo.getId();

            // Check-then-write: an absent node is created as persistent along with any missing
            // parents; an existing one has its data overwritten.
            Stat exists = degradeRuleDataSource.getZkClient().checkExists().forPath(childrenPath);
            if (exists == null) {
                client.create().creatingParentContainersIfNeeded().withMode(CreateMode.PERSISTENT)
                        .withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
                        .forPath(childrenPath, value.getBytes(StandardCharsets.UTF_8));
            } else {
                client.setData().forPath(childrenPath, value.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Failures are only logged, so neither the rebuild loop nor its caller learns that a
            // rule was not saved.
            log.error("DegradeHandler saveRuleToDataSource error", e);
        }



    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        Map<String, Object> map = new HashMap<>(3);
        if (!GovernConfigs.getBreakerEnable()) {
            response.setCode(0);
            map.put("enable", "false");
            map.put("key", "gov.breaker.enable");
            response.setData(map);
            opLogger.opLog(exchange, OpType.OPEN,"熔断规则","熔断规则未开启");
            writeJson(JSONUtils.toString(response), exchange);
            return;
        }
        try {
            DegradeRuleVo rule = ExchangeVueUtils.parseJsonFromPost(exchange, DegradeRuleVo.class);

            // New rules get a generated long id, stored as a string because it becomes the
            // ZooKeeper child name.
            if (rule.getId() == null) {
                rule.setId(String.valueOf(ID.genLongId()));
            }
            // Per addOpLog, requestType 1 only opens the page, so nothing is written; types 0, 2
            // and 3 (add, edit, delete) go to ZooKeeper.
            if (rule.getRequestType() != 1) {
                updateRules(rule);
            }

            // The list is read back from the database, not ZooKeeper, and is null when no database
            // is configured.
            List<DegradeRuleVo> rules = getRule(rule.getRuleType(), DegradeRuleVo.class);
            map.put("rules",rules);
            map.put("apiList",getApiList());
            map.put("appNames",getAppNames());
            response.setCode(0);
            response.setData(map);
            addOpLog(exchange,rule.getRequestType());
        } catch (Exception e) {
            response.setCode(-1);
            response.setMsg("degradeRule exception, message: " + e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * requestType values other than 0 to 3 produce no log entry.
     */
    private void addOpLog(HttpExchange exchange,int requestType) {
        if (requestType == 1) {
            opLogger.opLog(exchange, OpType.OPEN,"流控规则","打开流控规则页面");
        }
        if (requestType == 0) {
            opLogger.opLog(exchange, OpType.ADD,"流控规则","新增流控规则数据");
        }
        if (requestType == 2) {
            opLogger.opLog(exchange, OpType.EDIT,"流控规则","修改流控规则数据");
        }
        if (requestType == 3) {
            opLogger.opLog(exchange, OpType.DELETE,"流控规则","删除流控规则数据");
        }

    }

}
