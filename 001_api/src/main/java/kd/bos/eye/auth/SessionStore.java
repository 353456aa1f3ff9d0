/*
 * Gives every caller the one session cache named monitor, made once with the class; EyeAuther
 * keeps login error counts in it.
 */
package kd.bos.eye.auth;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionableCache;

/**
 * The monitor's session cache.
 */
public class SessionStore {

    private static final SessionStore INSTANCE = new SessionStore();

    private final DistributeSessionableCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionableCache("monitor");

    public static SessionStore get() {
        return INSTANCE;
    }

    public DistributeSessionableCache getCache() {
        return cache;
    }
}
