/*
 * One node's load series for a chart: the node name and its values, held as strings rather than
 * numbers.
 */
package kd.bos.eye.api.appha.entity.loadforward;

import java.util.List;

/**
 * @description: 一个节点的进量序列
 */
public class SeriesData {

    private String nodeName;

    private List<String> data;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
