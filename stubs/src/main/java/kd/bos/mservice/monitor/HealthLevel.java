package kd.bos.mservice.monitor;

/**
 * Stand-in for the health levels of a service instance.
 */
public enum HealthLevel {
    NORMAL(0),
    BUSY(1),
    OVERLOAD(2),
    ERROR(3);

    private final int level;

    HealthLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
