/*
 * Reads rules out of ZooKeeper through Curator: the constructor makes sure the path exists, then
 * each readSource call gathers every child node's JSON into one array string. The client and path
 * are fixed at construction and shared by all reads.
 */
package kd.bos.eye.api.armor.dataSource;

import com.alibaba.fastjson.JSONArray;

import java.nio.charset.StandardCharsets;

import kd.bos.armor.transport.datasource.ReadableDataSource;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

import org.apache.curator.framework.CuratorFramework;

/**
 * Rules kept in ZooKeeper, one child node per rule under the path.
 */
public class ZookeeperDataSource<T> implements ReadableDataSource<String, T> {

    private final CuratorFramework zkClient;

    private final String path;

    public ZookeeperDataSource(CuratorFramework zkClient, String path) {
        this.zkClient = zkClient;
        this.path = path;
        try {
            // Creates the path and any missing parents; an existing path is left untouched, and
            // any failure becomes a KDException.
            if (zkClient.checkExists().forPath(path) == null) {
                zkClient.create().creatingParentContainersIfNeeded().forPath(path);
            }
        } catch (Exception e) {
            throw new KDException(BosErrorCode.paramError, e);
        }
    }

    public CuratorFramework getZkClient() {
        return zkClient;
    }

    public String getPath() {
        return path;
    }

    /**
     * A JSON array of the children's data; [] when there are none.
     */
    @Override
    public String readSource() {
        JSONArray rules = new JSONArray();
        try {
            // Checked again because the node may be gone since construction; then the result stays
            // [].
            if (zkClient.checkExists().forPath(path) != null) {
                for (String child : zkClient.getChildren().forPath(path)) {
                    // Each child's bytes are decoded as UTF-8 and parsed as JSON, so one child
                    // with invalid JSON fails the whole read.
                    rules.add(JSONArray.parse(new String(zkClient.getData().forPath(path + "/" + child), StandardCharsets.UTF_8)));
                }
            }
        } catch (Exception e) {
            throw new KDException(BosErrorCode.paramError, e);
        }
        return rules.toJSONString();
    }
}
