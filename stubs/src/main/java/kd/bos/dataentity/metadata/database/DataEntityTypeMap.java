package kd.bos.dataentity.metadata.database;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the platform's link from a table design to its data entity type.
 */
public class DataEntityTypeMap {

    private final IDataEntityType dataEntityType;

    public DataEntityTypeMap(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }
}
