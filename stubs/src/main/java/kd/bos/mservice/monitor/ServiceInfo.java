package kd.bos.mservice.monitor;

/**
 * Stand-in for a registered service instance.
 */
public class ServiceInfo {

    private final String appName;

    private final String instanceId;

    private final String hostIp;

    private final String hostMonitorPort;

    public ServiceInfo(String appName, String instanceId, String hostIp, String hostMonitorPort) {
        this.appName = appName;
        this.instanceId = instanceId;
        this.hostIp = hostIp;
        this.hostMonitorPort = hostMonitorPort;
    }

    public String getAppName() {
        return appName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getHostMonitorPort() {
        return hostMonitorPort;
    }
}
