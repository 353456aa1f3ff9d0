package kd.bos.eye.spi;

/**
 * Query of a dashboard metric by its registered name.
 */
public class BaseQueryParameter {

    private String metrics;

    public String getMetrics() {
        return metrics;
    }

    public void setMetrics(String metrics) {
        this.metrics = metrics;
    }
}
