/*
 * Serves dashboard metric queries: the POST body is read as JSON into a BaseQueryParameter, its
 * metrics name picks an IMetricsData extension through Dubbo's ExtensionLoader, and the chart that
 * extension returns is written back as JSON. Loading the class also registers the online session
 * gauges.
 */
package kd.bos.eye.api.dashboard.metrics;

import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.eye.api.dashboard.metrics.query.sessions.OnlineSessionCollector;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.spi.BaseChartData;
import kd.bos.eye.spi.BaseQueryParameter;
import kd.bos.eye.spi.IMetricsData;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.util.JSONUtils;

/**
 * @description：按指标名称查询看板指标数据的接口
 */
public class QueryMetricsHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {

        BaseQueryParameter parameter = ExchangeVueUtils.parseJsonFromPost(exchange,BaseQueryParameter.class);
        ApiResponse<Object> response = new ApiResponse<>();
        try {
            // The metrics field must match a registered extension name. An unknown or missing name
            // makes Dubbo throw, and that lands in the catch below.
            IMetricsData iMetricsData = ExtensionLoader.getExtensionLoader(IMetricsData.class).getExtension(parameter.getMetrics());
            BaseChartData chartData = iMetricsData.query(parameter);
            response.setCode(0);
            response.setMsg("success");
            response.setData(chartData);
        } catch (Exception e) {
            // A failed query still answers code 0, with an empty BaseChartData as data and the
            // error text after "query error:" in msg.
            response.setCode(0);
            response.setData(new BaseChartData());
            response.setMsg("query error:" + e.getMessage());
        }
        writeJson(JSONUtils.toString(response),exchange);
    }

    /**
     * 注册在线会话的指标
     */
    static {
        // Runs once, when the class is first initialised, so the gauges exist before the first
        // query is handled.
        OnlineSessionCollector.registerOnlineMetrics();
    }

}
