package kd.bos.eye.spi;

/**
 * Chart data of a dashboard metric.
 */
public class BaseChartData {

    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
