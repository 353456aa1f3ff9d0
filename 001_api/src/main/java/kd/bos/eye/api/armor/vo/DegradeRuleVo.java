/*
 * A rule for one resource, adding to the shared rule fields a grade, a count threshold and a time
 * window, all plain values.
 */
package kd.bos.eye.api.armor.vo;

/**
 * A degrade (circuit breaker) rule of one resource.
 */
public class DegradeRuleVo extends RuleVo {

    private String resource;

    private int grade;

    /**
     * A double, so fractional thresholds are kept.
     */
    private double count;

    private int timeWindow;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public int getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(int timeWindow) {
        this.timeWindow = timeWindow;
    }
}
