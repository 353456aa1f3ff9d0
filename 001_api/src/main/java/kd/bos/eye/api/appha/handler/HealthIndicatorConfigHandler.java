/*
 * Reads, and on request edits, the configurable health indicators. The static block calls
 * initIndicatorConfigs once, when the class is initialised and before any request is handled. On
 * each request, an "edit" request first saves the items of the named indicator. Then every request
 * fetches the configurable indicator metadata from IndicatorsInspect, passes it through
 * setIndicatorConfigs, and returns it. As a result, edit and read requests both answer with the
 * indicator map.
 */
package kd.bos.eye.api.appha.handler;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.api.appha.entity.IndicatorConfigParam;
import kd.bos.eye.api.appha.helper.HealthIndicatorConfigHelper;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.inspect.IndicatorsInspect;
import kd.bos.util.JSONUtils;

/**
 * @description: 健康指标配置
 */
public class HealthIndicatorConfigHandler extends AbstractHttpHandler {

    static {
        // Runs once per class loader. If this throws, class initialisation fails and the handler
        // cannot be used.
        HealthIndicatorConfigHelper.initIndicatorConfigs();
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        IndicatorConfigParam indicatorConfigParam = ExchangeVueUtils.parseJsonFromPost(exchange, IndicatorConfigParam.class);
        try {
            // No body, or any requestType other than "edit", makes this a read-only request.
            if (indicatorConfigParam != null && "edit".equals(indicatorConfigParam.getRequestType())) {
                String indicatorName = indicatorConfigParam.getIndicatorName();
                Map<String, Object> configItems = indicatorConfigParam.getIndicatorItems();
                // A failure while saving skips the read below and returns code -1 with the
                // exception message.
                HealthIndicatorConfigHelper.saveModifiedIndicatorConfigs(indicatorName, configItems);
            }
            Map<String, Map<String, ConfigItemMeta>> indicatorsMap = IndicatorsInspect.getConfigableIndicatorMeta();
            // The same map object goes to the helper and then into the response, so whatever the
            // helper leaves in it is what the client receives.
            HealthIndicatorConfigHelper.setIndicatorConfigs(indicatorsMap);
            response.put("code", 0);
            response.put("data", indicatorsMap);
            response.put("msg", "success");
        } catch (Exception e) {
            response.put("code", -1);
            response.put("data", null);
            response.put("msg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }
}
