package kd.bos.dataentity.metadata.database;

/**
 * Stand-in for the platform's table design.
 */
public class DbMetadataTable {

    private final String name;

    private final DbMetadataColumn primaryKey;

    private final DbMetadataRelation parentRelation;

    private final DataEntityTypeMap dataEntityTypeMap;

    /**
     * @param parentRelation the relation to the parent table, null for a table without parent
     */
    public DbMetadataTable(String name, DbMetadataColumn primaryKey, DbMetadataRelation parentRelation,
            DataEntityTypeMap dataEntityTypeMap) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.parentRelation = parentRelation;
        this.dataEntityTypeMap = dataEntityTypeMap;
    }

    public String getName() {
        return name;
    }

    public DbMetadataColumn getPrimaryKey() {
        return primaryKey;
    }

    public DbMetadataRelation getParentRelation() {
        return parentRelation;
    }

    public DataEntityTypeMap getDataEntityTypeMap() {
        return dataEntityTypeMap;
    }
}
