package kd.bos.govern;

/**
 * Stand-in for the platform's governance settings: the system property gov.breaker.enable.
 */
public class GovernConfigs {

    public static boolean getBreakerEnable() {
        return Boolean.getBoolean("gov.breaker.enable");
    }
}
