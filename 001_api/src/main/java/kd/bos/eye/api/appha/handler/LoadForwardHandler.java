/*
 * Returns per-instance history series for selected applications, shaped for charts. handle0
 * returns every cluster application name, plus the series built by getLoadForwardData. For each
 * selected application, getLoadForwardData queries HealthQuery.queryHistoryTps and converts the
 * fastjson result into typed nested maps through Jackson. It then turns each outer entry into a
 * LoadForwardData with an x-axis and one SeriesData per remaining key. Errors during querying or
 * conversion are logged, and the partial list is returned, so handle0 still reports success.
 */
package kd.bos.eye.api.appha.handler;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.eye.api.appha.entity.TimeRangeAndAppNameParam;
import kd.bos.eye.api.appha.entity.loadforward.LoadForwardData;
import kd.bos.eye.api.appha.entity.loadforward.SeriesData;
import kd.bos.eye.api.appha.helper.Utils;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterHealth;
import kd.bos.mservice.monitor.query.HealthQuery;
import kd.bos.util.JSONUtils;

/**
 * @description: 进量查询
 */
public class LoadForwardHandler extends AbstractHttpHandler {

    private static final Log logger = LogFactory.getLog(LoadForwardHandler.class);

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        // Parsed outside the try, so a failure here is not turned into a code -1 response.
        TimeRangeAndAppNameParam param = ExchangeVueUtils.parseJsonFromPost(exchange, TimeRangeAndAppNameParam.class);
        try {
            Map<String, Object> data = new HashMap<>();
            // The name list comes from the live cluster and does not depend on the selection or
            // time range.
            data.put("appNames", ClusterHealth.getClusterApplicationNames());
            data.put("loadForwardData", this.getLoadForwardData(param));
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

    private List<LoadForwardData> getLoadForwardData(TimeRangeAndAppNameParam param) throws ParseException {
        List<LoadForwardData> loadForwardDataList = new ArrayList<>();
        // This conversion sits outside the inner try. A ParseException therefore reaches handle0
        // and becomes code -1, unlike query errors, which are only logged.
        Date[] dateTimeRange = Utils.getQueryDateTimeRange(param);
        List<String> selectedAppNames = param.getSelectedAppNames();
        // An empty selection returns an empty list without running any query.
        if (selectedAppNames.isEmpty()) {
            return loadForwardDataList;
        }
        try {
            // The anonymous subclass keeps the generic type for Jackson. The outer key is the
            // instance name, the inner key a series name, and the values are strings.
            TypeReference<Map<String, Map<String, List<String>>>> dataType = new TypeReference<Map<String, Map<String, List<String>>>>() {};
            for (String appName : selectedAppNames) {
                JSONObject jsonObject = HealthQuery.queryHistoryTps(appName, dateTimeRange[0], dateTimeRange[1]);
                // The JSONObject is written to text and read back with the shared OBJECT_MAPPER to
                // get typed maps.
                String dataJson = jsonObject.toJSONString();
                Map<String, Map<String, List<String>>> dataMap = Utils.OBJECT_MAPPER.readValue(dataJson, dataType);
                for (Map.Entry<String, Map<String, List<String>>> dataEntry : dataMap.entrySet()) {
                    LoadForwardData loadForwardData = new LoadForwardData();
                    loadForwardData.setInstanceName(dataEntry.getKey());
                    Map<String, List<String>> valueMap = dataEntry.getValue();
                    // Removing "xAxis" leaves only node series in the map; otherwise the x-axis
                    // would appear as an extra series below. For example,
                    // {"xAxis":["t1","t2"],"n1":["3",null]} gives x-axis [t1, t2] and one series
                    // n1 with ["3","0"].
                    List<String> xAxis = valueMap.remove("xAxis");
                    loadForwardData.setxAxis(xAxis);
                    List<SeriesData> seriesDataList = new ArrayList<>(valueMap.size());
                    for(Map.Entry<String, List<String>> valueEntry : valueMap.entrySet()) {
                        SeriesData seriesData = new SeriesData();
                        seriesData.setNodeName(valueEntry.getKey());
                        // Null points become "0" so every series has a value at each x position.
                        seriesData.setData(valueEntry.getValue().stream().map(s -> (s == null) ? "0" : s).collect(Collectors.toList()));
                        seriesDataList.add(seriesData);
                    }
                    loadForwardData.setSeriesData(seriesDataList);
                    loadForwardDataList.add(loadForwardData);
                }
            }
        } catch (Exception e) {
            // The exception is swallowed. Results already added for earlier applications and
            // instances are kept and returned.
            logger.error("Failed to get load_forward data. ERROR_INFO: ", e);
        }

        return loadForwardDataList;
    }
}
