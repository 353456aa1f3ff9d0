/*
 * Builds the online session text panel. It reads the latest stored value of the web, mobile and
 * total gauges from the metrics ES store through IMetricsEsDaoImpl. It then fills the three
 * numbers and a fixed font size into an HTML table template. The result is returned as
 * TextChartData with an empty unit.
 */
package kd.bos.eye.api.dashboard.metrics.query.sessions;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.eye.api.dashboard.metrics.base.TextChartData;
import kd.bos.eye.api.dashboard.metrics.dao.IMetricsEsDao;
import kd.bos.eye.api.dashboard.metrics.entity.BaseMetricsResult;
import kd.bos.eye.api.dashboard.metrics.entity.MetricsCondition;
import kd.bos.eye.api.dashboard.metrics.impl.IMetricsEsDaoImpl;
import kd.bos.eye.spi.BaseQueryParameter;
import kd.bos.eye.spi.IMetricsData;

/**
 * @description：获取在线会话数量
 */
public class OnlineSessionMetricsHandler implements IMetricsData {

    public static final String ONLINE_NUM_ANY = "svc:login:onlineUserNum:any";
    public static final String ONLINE_NUM_WEB = "svc:login:onlineUserNum:web";
    public static final String ONLINE_NUM_MOBILE = "svc:login:onlineUserNum:mobile";
    /**
     * The placeholders totalCount, webCount, mobileCount and fontSizeValue are swapped in by
     * query. The first row holds the headers; the second holds the green, bold counts.
     */
    private static final String ONLINE_TEMPLATE = "<table style='width:100%;text-align: center;font-size:18px'><tr><th>总量</th><th>WEB</th><th>Mobile</th></tr><tr style='font-size:fontSizeValue'><td style='color:green;font-weight:bold'>totalCount</td><td style='color:green;font-weight:bold'>webCount</td><td style='color:green;font-weight:bold'>mobileCount</td></tr></table>";
    /**
     * The prefix plus web, mobile or total must match the gauge names OnlineSessionCollector
     * registers, for example kd.metrics.onlineSession.web.
     */
    private static final String ONLINE_METRICS_PRE = "kd.metrics.onlineSession.";
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion");


    @Override
    public TextChartData query(BaseQueryParameter parameter) {
        TextChartData textChartData = new TextChartData();
        IMetricsEsDao esDao = new IMetricsEsDaoImpl();
        // One condition object serves all three reads; only the metrics name changes between them.
        MetricsCondition condition = new MetricsCondition();
        condition.setRealDelayTime(60);
        int totalSession = 0;
        int webSession = 0;
        int mobileSession = 0;
        BaseMetricsResult result = null;
        //从指标es中读取
        condition.setMetrics(ONLINE_METRICS_PRE + "web");
        result = esDao.queryMetricsRealTime(condition);
        // A missing result or a null value leaves the count at 0, so an absent gauge shows as 0 in
        // the table.
        if (result != null && result.getVal() != null) {
            webSession = result.getVal().intValue();
        }
        condition.setMetrics(ONLINE_METRICS_PRE + "mobile");
        result = esDao.queryMetricsRealTime(condition);
        if (result != null && result.getVal() != null) {
            mobileSession = result.getVal().intValue();
        }
        // The total is the stored total gauge, so it counts every client type, not only web and
        // mobile. Example: web 5, mobile 2 and ios 1 show 8.
        condition.setMetrics(ONLINE_METRICS_PRE + "total");
        result = esDao.queryMetricsRealTime(condition);
        if (result != null && result.getVal() != null) {
            totalSession = result.getVal().intValue();
        }
        String fontSize = "25px";
        // replaceAll takes regex patterns, but the placeholders are plain letters and the
        // replacements are digits or "25px", so each is swapped literally. Example: total 8, web
        // 5, mobile 2 give cells 8, 5 and 2 in a row at 25px.
        String dataText = ONLINE_TEMPLATE.replaceAll("totalCount", String.valueOf(totalSession))
                .replaceAll("webCount", String.valueOf(webSession))
                .replaceAll("mobileCount", String.valueOf(mobileSession))
                .replaceAll("fontSizeValue", fontSize);
        textChartData.setText(dataText);
        textChartData.setUnit("");
        return textChartData;
    }
}
