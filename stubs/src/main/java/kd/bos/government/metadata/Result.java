package kd.bos.government.metadata;

import java.util.Map;

/**
 * Stand-in for one row of a governance metadata query.
 */
public class Result {

    private final Map<String, Object> values;

    public Result(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : value.toString();
    }
}
