package kd.bos.dataentity.metadata.database;

/**
 * Stand-in for the platform's column of a table design.
 */
public class DbMetadataColumn {

    private final String name;

    public DbMetadataColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
