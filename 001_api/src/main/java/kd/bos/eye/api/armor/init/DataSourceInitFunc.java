/*
 * Points the degrade rules at ZooKeeper through a reader of the degrade path's children.
 */
package kd.bos.eye.api.armor.init;

import java.util.List;

import kd.bos.armor.core.slots.block.degrade.DegradeRule;
import kd.bos.armor.core.slots.block.degrade.DegradeRuleManager;
import kd.bos.eye.api.armor.dataSource.ZookeeperDataSource;
import kd.bos.eye.util.EyeZkFactory;

/**
 * Registers the ZooKeeper data sources of the rules.
 */
public class DataSourceInitFunc {

    /**
     * Needs a working ZooKeeper client, because the data source constructor creates the path at
     * once.
     */
    public void init() {
        DegradeRuleManager.setDataSource(new ZookeeperDataSource<List<DegradeRule>>(EyeZkFactory.getZkClient(),
                EyeZkFactory.getRulePath("degrade")));
    }
}
