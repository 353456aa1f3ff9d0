package kd.bos.dataentity;

/**
 * Stand-in for the platform's named, typed SQL parameter.
 */
public class SqlParameter {

    private final String name;

    private final int dbType;

    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}
