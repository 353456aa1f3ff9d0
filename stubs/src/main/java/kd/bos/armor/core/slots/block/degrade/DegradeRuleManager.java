package kd.bos.armor.core.slots.block.degrade;

import java.util.List;

import kd.bos.armor.transport.datasource.ReadableDataSource;

/**
 * Stand-in for the flow-control library's degrade rule manager: holds the data source that the
 * degrade rules are read from.
 */
public class DegradeRuleManager {

    private static volatile ReadableDataSource<String, List<DegradeRule>> dataSource;

    public static void setDataSource(ReadableDataSource<String, List<DegradeRule>> source) {
        dataSource = source;
    }

    public static ReadableDataSource<String, List<DegradeRule>> getDataSource() {
        return dataSource;
    }
}
