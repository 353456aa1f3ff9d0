/*
 * The result of the real-time metric query, filled from the last reported point.
 */
package kd.bos.eye.api.dashboard.metrics.entity;

/**
 * @description：一个指标点: 值与时间(毫秒)
 */
public class BaseMetricsResult {

    /**
     * Boxed, so it may be null when unset; callers that unbox it must check.
     */
    private Double val;

    private long time;

    public Double getVal() {
        return val;
    }

    public void setVal(Double val) {
        this.val = val;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
