/*
 * JSON body of a health indicator configuration request. When requestType is "edit", the handler
 * saves indicatorItems for indicatorName before returning the configuration. Any other value only
 * reads it.
 */
package kd.bos.eye.api.appha.entity;

import java.util.Map;

/**
 * @description: 指标配置入参
 */
public class IndicatorConfigParam {

    private String requestType;

    private String indicatorName;

    /**
     * Item name mapped to its new value, passed unchanged to the save helper.
     */
    private Map<String, Object> indicatorItems;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public Map<String, Object> getIndicatorItems() {
        return indicatorItems;
    }

    public void setIndicatorItems(Map<String, Object> indicatorItems) {
        this.indicatorItems = indicatorItems;
    }
}
