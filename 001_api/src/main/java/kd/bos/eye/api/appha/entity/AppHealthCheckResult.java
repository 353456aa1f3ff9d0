/*
 * Holds one application's node counts per health level plus a warning text, filled in by the risk
 * check handler and serialized to JSON for the client. The handler sets the total to the sum of
 * the four level counts and sets the warning from those counts.
 */
package kd.bos.eye.api.appha.entity;

/**
 * 应用风险检测结果
 */
public class AppHealthCheckResult {

    private String appName;  //应用名称

    /**
     * Boxed and null until set; the risk check unboxes it, so it must be set before the warning is
     * worked out. When filled by the risk check, it equals healthNode + busyNode + overloadNode +
     * exceptionNode.
     */
    private Integer totalNode;  //总节点数

    /**
     * The risk check treats one or fewer healthy nodes, when the total is not exactly 1, as a
     * risk.
     */
    private Integer healthNode;  //健康节点数

    private Integer busyNode;  //繁忙节点数

    private Integer overloadNode;  //过载节点数

    private Integer exceptionNode;  //异常节点数

    /**
     * The risk check sets an empty string rather than null when no risk is found.
     */
    private String warnMessage;  //提示信息

    public AppHealthCheckResult() {
    }

    public AppHealthCheckResult(String appName, Integer totalNode, Integer healthNode, Integer busyNode, Integer overloadNode, Integer exceptionNode, String warnMessage) {
        this.appName = appName;
        this.totalNode = totalNode;
        this.healthNode = healthNode;
        this.busyNode = busyNode;
        this.overloadNode = overloadNode;
        this.exceptionNode = exceptionNode;
        this.warnMessage = warnMessage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getTotalNode() {
        return totalNode;
    }

    public void setTotalNode(Integer totalNode) {
        this.totalNode = totalNode;
    }

    public Integer getHealthNode() {
        return healthNode;
    }

    public void setHealthNode(Integer healthNode) {
        this.healthNode = healthNode;
    }

    public Integer getBusyNode() {
        return busyNode;
    }

    public void setBusyNode(Integer busyNode) {
        this.busyNode = busyNode;
    }

    public Integer getOverloadNode() {
        return overloadNode;
    }

    public void setOverloadNode(Integer overloadNode) {
        this.overloadNode = overloadNode;
    }

    public Integer getExceptionNode() {
        return exceptionNode;
    }

    public void setExceptionNode(Integer exceptionNode) {
        this.exceptionNode = exceptionNode;
    }

    public String getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(String warnMessage) {
        this.warnMessage = warnMessage;
    }

    @Override
    public String toString() {
        return "AppCheckResult{" +
                "appName='" + appName + '\'' +
                ", totalNode=" + totalNode +
                ", healthNode=" + healthNode +
                ", busyNode=" + busyNode +
                ", overloadNode=" + overloadNode +
                ", exceptionNode=" + exceptionNode +
                ", warnMessage='" + warnMessage + '\'' +
                '}';
    }
}
