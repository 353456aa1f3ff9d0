package kd.bos.mservice.monitor.query;

/**
 * Stand-in for one unhealthy sample of an instance.
 */
public class NodehealthDetailInfo {

    private final String instanceId;

    private final long time;

    private final int level;

    NodehealthDetailInfo(String instanceId, long time, int level) {
        this.instanceId = instanceId;
        this.time = time;
        this.level = level;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public long getTime() {
        return time;
    }

    public int getLevel() {
        return level;
    }
}
