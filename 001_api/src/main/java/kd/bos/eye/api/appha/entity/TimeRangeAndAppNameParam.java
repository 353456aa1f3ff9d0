/*
 * Time-range request that also lists the applications to query. The load data handler queries each
 * name in turn and returns an empty list when this list is empty.
 */
package kd.bos.eye.api.appha.entity;

import java.util.List;

/**
 * @description: 带选择应用名称的时间范围入参
 */
public class TimeRangeAndAppNameParam extends TimeRangeParam {

    private List<String> selectedAppNames;

    public List<String> getSelectedAppNames() {
        return selectedAppNames;
    }

    public void setSelectedAppNames(List<String> selectedAppNames) {
        this.selectedAppNames = selectedAppNames;
    }
}
