package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's distributed cache factory: caches in this JVM, one per region.
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionableCache> sessionableCaches = new ConcurrentHashMap<>();

    private final Map<String, DistributeSessionlessCache> sessionlessCaches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionableCache getDistributeSessionableCache(String region) {
        return sessionableCaches.computeIfAbsent(region, r -> new DistributeSessionableCache());
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return sessionlessCaches.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }
}
