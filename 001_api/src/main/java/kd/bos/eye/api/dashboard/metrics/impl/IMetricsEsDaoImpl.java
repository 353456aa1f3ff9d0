/*
 * Answers the real-time query from the metric system's last report of the named metric, returning
 * null when there is none or it is too old.
 */
package kd.bos.eye.api.dashboard.metrics.impl;

import kd.bos.eye.api.dashboard.metrics.dao.IMetricsEsDao;
import kd.bos.eye.api.dashboard.metrics.entity.BaseMetricsResult;
import kd.bos.eye.api.dashboard.metrics.entity.MetricsCondition;
import kd.bos.metric.MetricSystem;

/**
 * @description：从指标系统上报的数据中读取指标
 */
public class IMetricsEsDaoImpl implements IMetricsEsDao {

    @Override
    public BaseMetricsResult queryMetricsRealTime(MetricsCondition condition) {
        MetricSystem.Report report = MetricSystem.getLastReport(condition.getMetrics());
        // E.g. a delay of 60 rejects reports older than now minus 60000 ms; 1000L keeps the
        // product in long.
        if (report == null || report.getTime() < System.currentTimeMillis() - condition.getRealDelayTime() * 1000L) {
            return null;
        }
        BaseMetricsResult result = new BaseMetricsResult();
        result.setTime(report.getTime());
        // The report value must be a Number.
        result.setVal(((Number) report.getValue()).doubleValue());
        return result;
    }
}
