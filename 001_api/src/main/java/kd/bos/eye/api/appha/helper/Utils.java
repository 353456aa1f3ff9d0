/*
 * Shared helpers of the health queries: one Jackson mapper and the parse of a request's two-text
 * time range.
 */
package kd.bos.eye.api.appha.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.eye.api.appha.entity.TimeRangeParam;

/**
 * @description: 应用健康查询的公共方法
 */
public class Utils {

    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * The start and end of the range, from yyyy-MM-dd HH:mm:ss.
     */
    public static Date[] getQueryDateTimeRange(TimeRangeParam param) throws ParseException {
        // Built per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> range = param.getDateTimeRange();
        // Only the first two entries are read; fewer throws IndexOutOfBoundsException, other text
        // throws ParseException.
        return new Date[]{format.parse(range.get(0)), format.parse(range.get(1))};
    }
}
