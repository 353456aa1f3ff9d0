package kd.bos.eye.spi;

import com.alibaba.dubbo.common.extension.SPI;

/**
 * A dashboard metric, registered by name in META-INF/dubbo/kd.bos.eye.spi.IMetricsData.
 */
@SPI
public interface IMetricsData {

    BaseChartData query(BaseQueryParameter parameter);
}
