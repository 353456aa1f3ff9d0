/*
 * Adds an application name to the inherited time-range fields, so one object can carry both.
 */
package kd.bos.eye.api.appha.entity;

/**
 * @description: 带应用名称的时间范围入参
 */
public class ExceptionQueryParam extends TimeRangeParam {

    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
