package kd.bos.cache;

/**
 * Stand-in for the platform's session-less distributed cache region; nothing here reads or
 * writes it.
 */
public class DistributeSessionlessCache {

    private final String region;

    DistributeSessionlessCache(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
