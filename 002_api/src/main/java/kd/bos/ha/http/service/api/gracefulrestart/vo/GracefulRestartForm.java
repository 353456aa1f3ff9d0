/*
 * A mutable form holding an action name and a wait time. customWaitTime is an Integer, not an int,
 * so it stays null when no value is set.
 */
package kd.bos.ha.http.service.api.gracefulrestart.vo;

/**
 * 优雅重启的参数: 动作与自定义等待时间(秒)
 */
public class GracefulRestartForm {

    private String action;

    private Integer customWaitTime;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getCustomWaitTime() {
        return customWaitTime;
    }

    public void setCustomWaitTime(Integer customWaitTime) {
        this.customWaitTime = customWaitTime;
    }
}
