package kd.bos.eye.util;

import java.util.Arrays;

import kd.bos.instance.Instance;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * The monitor's ZooKeeper client (monitor.zk.url) and its rule paths.
 */
public class EyeZkFactory {

    private static CuratorFramework zkClient;

    public static synchronized CuratorFramework getZkClient() {
        if (zkClient == null) {
            zkClient = CuratorFrameworkFactory.newClient(System.getProperty("monitor.zk.url", "localhost:2181"),
                    new ExponentialBackoffRetry(1000, 3));
            zkClient.start();
        }
        return zkClient;
    }

    public static String getRulePath(String ruleType) {
        return "/monitor/armor/" + Instance.getClusterName() + "/" + ruleType;
    }

    /**
     * True when ruleType is listed in monitor.zk.modify: its rules in ZooKeeper are rebuilt from
     * the database at start.
     */
    public static boolean isModifyZKUrl(String ruleType) {
        return Arrays.asList(System.getProperty("monitor.zk.modify", "").split(",")).contains(ruleType);
    }
}
