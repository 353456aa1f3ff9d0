package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's distributed session cache: fields under keys in memory, each key
 * expiring after the timeout of its last put.
 */
public class DistributeSessionableCache {

    private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();

    private final Map<String, Long> expireTimes = new ConcurrentHashMap<>();

    public Object get(String key, String field) {
        Long expireTime = expireTimes.get(key);
        if (expireTime != null && expireTime < System.currentTimeMillis()) {
            remove(key);
        }
        Map<String, Object> fields = values.get(key);
        return fields == null ? null : fields.get(field);
    }

    public void put(String key, String field, Object value, int timeoutSeconds) {
        values.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, value);
        expireTimes.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
    }

    public void remove(String key) {
        values.remove(key);
        expireTimes.remove(key);
    }
}
