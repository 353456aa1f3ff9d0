/*
 * Holds one application's load chart: a list of x-axis labels shared by all series and one series
 * per node, under an instance name.
 */
package kd.bos.eye.api.appha.entity.loadforward;

import java.util.List;

/**
 * @description: 一个应用的进量数据
 */
public class LoadForwardData {

    private String instanceName;

    private List<String> xAxis;

    /**
     * One entry per node, each with its own name and values.
     */
    private List<SeriesData> seriesData;

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public List<String> getxAxis() {
        return xAxis;
    }

    public void setxAxis(List<String> xAxis) {
        this.xAxis = xAxis;
    }

    public List<SeriesData> getSeriesData() {
        return seriesData;
    }

    public void setSeriesData(List<SeriesData> seriesData) {
        this.seriesData = seriesData;
    }
}
