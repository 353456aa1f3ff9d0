/*
 * Removes an app's rolling-restart flag from the session store's cache, where it sits under
 * rollingRestart- followed by the app name.
 */
package kd.bos.ha.http.service.api;

import kd.bos.eye.auth.SessionStore;

/**
 * 服务状态标志, 存于monitor的会话缓存
 */
public class ServiceStatusManage {

    private static final String ROLLING_RESTART_KEY = "rollingRestart-";

    /**
     * 删除应用滚动重启的状态标志
     */
    public static void deleteRollingRestartStatus(String appName) {
        SessionStore.get().getCache().remove(ROLLING_RESTART_KEY + appName);
    }
}
