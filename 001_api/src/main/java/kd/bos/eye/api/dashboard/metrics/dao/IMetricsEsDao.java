package kd.bos.eye.api.dashboard.metrics.dao;

import kd.bos.eye.api.dashboard.metrics.entity.BaseMetricsResult;
import kd.bos.eye.api.dashboard.metrics.entity.MetricsCondition;

/**
 * @description：读取指标存储中的指标数据
 */
public interface IMetricsEsDao {

    /**
     * The newest point of the metric, or null when there is none within the delay.
     */
    BaseMetricsResult queryMetricsRealTime(MetricsCondition condition);
}
