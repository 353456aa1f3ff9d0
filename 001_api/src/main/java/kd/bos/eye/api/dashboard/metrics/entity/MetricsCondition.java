/*
 * Input to the real-time metric query.
 */
package kd.bos.eye.api.dashboard.metrics.entity;

/**
 * @description：指标查询条件, realDelayTime 为最新数据允许的最大时延(秒)
 */
public class MetricsCondition {

    private String metrics;

    /**
     * Seconds; IMetricsEsDaoImpl multiplies by 1000, and 0 accepts only reports stamped now or
     * later.
     */
    private int realDelayTime;

    public String getMetrics() {
        return metrics;
    }

    public void setMetrics(String metrics) {
        this.metrics = metrics;
    }

    public int getRealDelayTime() {
        return realDelayTime;
    }

    public void setRealDelayTime(int realDelayTime) {
        this.realDelayTime = realDelayTime;
    }
}
