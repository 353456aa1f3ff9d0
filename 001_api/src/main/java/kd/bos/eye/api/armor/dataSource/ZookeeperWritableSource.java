/*
 * Keeps one rule's table row and ZooKeeper node in step for each request from the pages. write
 * runs the table step first and the node step second inside one try, so a failure from either
 * becomes a KDException with paramError.
 */
package kd.bos.eye.api.armor.dataSource;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

import kd.bos.armor.transport.datasource.WritableDataSource;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.armor.vo.RuleVo;
import kd.bos.eye.util.EyeZkFactory;
import kd.bos.government.metadata.db.DBHelper;
import kd.bos.instance.Instance;
import kd.bos.util.JSONUtils;

import org.apache.curator.framework.CuratorFramework;

/**
 * Writes a rule to t_monitor_armor_rule (when a database is configured) and to its ZooKeeper
 * node; requestType 3 deletes both.
 */
public class ZookeeperWritableSource implements WritableDataSource<RuleVo> {

    private static final DBRoute ROUTE = DBRoute.of("monitor");

    private static final int DELETE = 3;

    @Override
    public void write(RuleVo rule) {
        // The node sits under the rule type's path and is named by the id, e.g. id 7 gives the
        // type's path followed by /7.
        String nodePath = EyeZkFactory.getRulePath(rule.getRuleType()) + "/" + rule.getId();
        CuratorFramework client = EyeZkFactory.getZkClient();
        try {
            if (DBHelper.dbIsConfigured()) {
                // The row is deleted first, so an add or edit becomes delete then insert and
                // repeated writes of one id leave one row; a delete stops after this.
                DB.update(ROUTE, "delete from t_monitor_armor_rule where fid = ?", new Object[]{rule.getId()});
                if (rule.getRequestType() != DELETE) {
                    DB.update(ROUTE, "insert into t_monitor_armor_rule(fid, fclustername, ftype, fvalue) values (?, ?, ?, ?)",
                            new Object[]{rule.getId(), Instance.getClusterName(), rule.getRuleType(), JSONUtils.toString(rule)});
                }
            }
            // Existence picks between update and create, and makes a delete of an absent node a
            // no-op instead of an error.
            boolean exists = client.checkExists().forPath(nodePath) != null;
            byte[] value = JSON.toJSONString(rule).getBytes(StandardCharsets.UTF_8);
            if (rule.getRequestType() == DELETE) {
                if (exists) {
                    client.delete().forPath(nodePath);
                }
            } else if (exists) {
                client.setData().forPath(nodePath, value);
            } else {
                client.create().creatingParentContainersIfNeeded().forPath(nodePath, value);
            }
        } catch (Exception e) {
            throw new KDException(BosErrorCode.paramError, e);
        }
    }
}
