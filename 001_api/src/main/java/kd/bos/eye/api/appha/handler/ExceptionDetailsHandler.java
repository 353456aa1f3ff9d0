/*
 * Returns assisted-diagnosis details for one instance at one point in time. The request's
 * instanceId and timestamp go to HealthQuery.queryAssistDiagnose. Each returned entry's
 * getAllAssistDiagnose map is appended to exceptionDetails. A missing body still answers success
 * with an empty list.
 */
package kd.bos.eye.api.appha.handler;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.appha.entity.ExceptionDetailsParam;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.mservice.monitor.query.HealthAssistDiagnoseData;
import kd.bos.mservice.monitor.query.HealthQuery;
import kd.bos.util.JSONUtils;

/**
 * @description: 异常详情查询
 */
public class ExceptionDetailsHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        // Parsed outside the try, so a failure here is not turned into a code -1 response.
        ExceptionDetailsParam param = ExchangeVueUtils.parseJsonFromPost(exchange, ExceptionDetailsParam.class);
        try {
            Map<String, Object> data = new HashMap<>();
            List<Map<String, String>> details = new ArrayList<>();
            if (param != null) {
                // The timestamp arrives as a string and is parsed as a long. A null or non-numeric
                // value throws NumberFormatException, which is reported as code -1 with that
                // message.
                Map<Long, HealthAssistDiagnoseData> healthAssistDiagnoseDataMap = HealthQuery.queryAssistDiagnose(param.getInstanceId(), Long.parseLong(param.getTimestamp()));
                // The Long keys are dropped; only the diagnosis maps are kept, in map iteration
                // order.
                for (Map.Entry<Long, HealthAssistDiagnoseData> entry : healthAssistDiagnoseDataMap.entrySet()) {
                    details.add(entry.getValue().getAllAssistDiagnose());
                }
            }
            data.put("exceptionDetails", details);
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
