/*
 * Carries the two values of an exception-details request, an instance id and a timestamp, both
 * kept as unchecked text behind plain getters and setters.
 */
package kd.bos.eye.api.appha.entity;

/**
 * @description: 异常详情入参
 */
public class ExceptionDetailsParam {

    private String instanceId;

    private String timestamp;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
