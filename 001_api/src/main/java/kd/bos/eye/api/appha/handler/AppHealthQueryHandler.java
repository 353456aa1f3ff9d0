/*
 * Returns historical health data for all applications over a requested time range. handle0 parses
 * the POST body, turns its range into two Dates, and queries HealthQuery once. It then splits the
 * resulting map into a list of application names and a list of their health data. Both lists are
 * built by iterating the same unchanged map, so entries line up by position. Failures inside the
 * try produce code -1 with the exception message.
 */
package kd.bos.eye.api.appha.handler;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.appha.entity.TimeRangeAndAppNameParam;
import kd.bos.eye.api.appha.helper.Utils;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.mservice.monitor.query.HealthQuery;
import kd.bos.mservice.monitor.query.TotalAppHealthData;
import kd.bos.util.JSONUtils;

/**
 * @description: 历史应用健康状态查询
 */
public class AppHealthQueryHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        // Parsing sits outside the try, so anything thrown here escapes handle0 instead of
        // producing the code -1 envelope.
        TimeRangeAndAppNameParam param = ExchangeVueUtils.parseJsonFromPost(exchange, TimeRangeAndAppNameParam.class);
        try {
            // Element 0 is the start of the query window and element 1 the end.
            Date[] dateTimeRange = Utils.getQueryDateTimeRange(param);
            Map<String, TotalAppHealthData> healthDataMap = HealthQuery.queryHistoryApplicationHealth(dateTimeRange[0], dateTimeRange[1]);
            Map<String, Object> data = new HashMap<>();
            data.put("appNames", this.getAllAppNameList(healthDataMap));
            data.put("appHealthData", this.getAppHealthData(healthDataMap));
            response.put("code", 0);
            response.put("data", data);
            response.put("msg", "success");
        } catch (Exception e) {
            response.put("code", -1);
            response.put("data", null);
            response.put("msg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * Keys are listed in map iteration order; an empty map gives an empty list.
     */
    private List<String> getAllAppNameList(Map<String, TotalAppHealthData> healthDataMap) {
        List<String> appNameList = new ArrayList<>(healthDataMap.size());
        for(Map.Entry<String, TotalAppHealthData> entry : healthDataMap.entrySet()) {
            appNameList.add(entry.getKey());
        }

        return appNameList;
    }

    /**
     * Values are listed in the same iteration order as the names, so position i matches the name
     * at position i.
     */
    private List<TotalAppHealthData> getAppHealthData(Map<String, TotalAppHealthData> healthDataMap) {
        List<TotalAppHealthData> totalAppHealthDataList = new ArrayList<>(healthDataMap.size());
        for(Map.Entry<String, TotalAppHealthData> entry : healthDataMap.entrySet()) {
            totalAppHealthDataList.add(entry.getValue());
        }

        return totalAppHealthDataList;
    }
}
