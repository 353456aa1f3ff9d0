package kd.bos.instance;

/**
 * Stand-in for the platform's node identity: the system properties appName and clusterName.
 */
public class Instance {

    public static String getAppName() {
        return System.getProperty("appName", "monitor");
    }

    public static String getClusterName() {
        return System.getProperty("clusterName", "default");
    }
}
