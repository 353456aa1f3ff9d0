/*
 * A dashboard chart whose content is one text string, on top of the fields inherited from
 * BaseChartData.
 */
package kd.bos.eye.api.dashboard.metrics.base;

import kd.bos.eye.spi.BaseChartData;

/**
 * @description：以文本(HTML)展示的看板数据
 */
public class TextChartData extends BaseChartData {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
