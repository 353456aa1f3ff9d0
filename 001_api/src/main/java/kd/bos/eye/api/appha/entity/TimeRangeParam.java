/*
 * Base request holding a date-time range as strings, which Utils.getQueryDateTimeRange turns into
 * a start and end Date pair.
 */
package kd.bos.eye.api.appha.entity;

import java.util.List;

/**
 * @description: 时间范围入参
 */
public class TimeRangeParam {

    protected List<String> dateTimeRange;

    public List<String> getDateTimeRange() {
        return dateTimeRange;
    }

    public void setDateTimeRange(List<String> dateTimeRange) {
        this.dateTimeRange = dateTimeRange;
    }
}
