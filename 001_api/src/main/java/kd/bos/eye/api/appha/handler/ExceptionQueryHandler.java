/*
 * Lists unhealthy-node detail records for one application within a time range, fetched with
 * HealthQuery.queryHistoryUnhealthDetail and returned under exceptionData. A missing body still
 * answers success with an empty list. Errors inside the try become code -1 with the exception
 * message.
 */
package kd.bos.eye.api.appha.handler;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.appha.entity.ExceptionQueryParam;
import kd.bos.eye.api.appha.helper.Utils;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.mservice.monitor.query.HealthQuery;
import kd.bos.mservice.monitor.query.NodehealthDetailInfo;
import kd.bos.util.JSONUtils;

/**
 * @description: 异常检测
 */
public class ExceptionQueryHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        ExceptionQueryParam param = ExchangeVueUtils.parseJsonFromPost(exchange, ExceptionQueryParam.class);
        // Starts as an empty list so that a missing body returns an empty array rather than null.
        List<NodehealthDetailInfo> detailInfos = new ArrayList<>();
        try {
            if (param != null) {
                Date[] dateTimeRange = Utils.getQueryDateTimeRange(param);
                // The second argument is always passed as an empty string here. The range bounds
                // are element 0 (start) and element 1 (end).
                detailInfos = HealthQuery.queryHistoryUnhealthDetail(param.getAppName(), "", dateTimeRange[0], dateTimeRange[1]);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("exceptionData", detailInfos);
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
}
