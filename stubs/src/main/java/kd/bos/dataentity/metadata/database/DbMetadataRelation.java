package kd.bos.dataentity.metadata.database;

/**
 * Stand-in for the platform's relation of a child table to its parent table.
 */
public class DbMetadataRelation {

    private final DbMetadataColumn childColumn;

    /**
     * @param childColumn the child table's column that holds the parent key
     */
    public DbMetadataRelation(DbMetadataColumn childColumn) {
        this.childColumn = childColumn;
    }

    public DbMetadataColumn getChildColumn() {
        return childColumn;
    }
}
