/*
 * Authenticates and authorizes JSON POST requests to external monitor endpoints before handing
 * them to a subclass's handle0. handle parses the body into a per-thread map and requires an auth
 * object with username and password. It checks these either against configured system properties
 * or through EyeAuther, with lock-out, expiry and per-path permission checks, and answers any
 * failure with a JSON error through writeJson. Subclasses read the parsed body through getParamMap
 * and may record audit entries with opLog; both rely on the map that handle stored earlier on the
 * same thread.
 */
package kd.bos.ha.http.service.api.external.base;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.DistributeSessionableCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.encrypt.Encrypters;
import kd.bos.eye.api.appinfo.AppInfoApiHandler;
import kd.bos.eye.api.oplog.OpLogEntity;
import kd.bos.eye.api.oplog.OpLogUtil;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.auth.EyeAuther;
import kd.bos.eye.auth.SessionStore;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 外部接口 抽象处理器
 *
 */
public abstract class AbstractExternalHttpHandler implements HttpHandler {

    private static final Log log = LogFactory.getLog(AbstractExternalHttpHandler.class);

    /**
     * monitor集群内通信的相关jvm服务之间的鉴权头
     */
    private static final String PROXY_HEADER_KEY = "MSPTrOoNxEy";

    /**
     * Paired with PROXY_HEADER_KEY as the single header that getProxyHeaderMap returns for calls
     * between monitor services.
     */
    private static final String PROXY_HEADER_VALUE = "NSaAtRaAsShUaNNY";

    /**
     * 其他系统对接的校验用户名
     */
    private static final String EXTERNAL_USER = "monitor.external.account.user";
    /**
     * 其他系统对接的校验密码
     */
    private static final String EXTERNAL_PD = "monitor.external.account.pd";

    /**
     * Top-level body key whose value must be an object holding username and password; opLog reads
     * the user name from it as well.
     */
    private static final String AUTH_KEY = "auth";

    //请求带的参数, 每个请求线程各持一份
    private final ThreadLocal<Map<String, Object>> paramMap = new ThreadLocal<>();

    /**
     * Runs the endpoint's own logic; handle calls it only after every check has passed, so
     * getParamMap already holds the parsed body with a usable auth entry.
     */
    protected abstract void handle0(HttpExchange exchange) throws IOException;

    /**
     * 获取参数	集合
     */
    public Map<String, Object> getParamMap() {
        // Returns the body map that handle stored for the current thread, so it is meaningful only
        // on the thread running handle and its handle0 call.
        return paramMap.get();
    }

    /**
     * monitor集群内 jvm服务之间的相互鉴权
     */
    protected Map getProxyHeaderMap() {
        // Builds a new one-entry map on each call, so a caller may add headers without affecting
        // other callers.
        Map<String, String> proxyHeader = new HashMap<>(1);
        proxyHeader.put(PROXY_HEADER_KEY, PROXY_HEADER_VALUE);
        return proxyHeader;
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        // 判断是否有权限访问
        try {
            // The parsed body is stored before any check so that the checks, handle0 and opLog all
            // read the same map; an IOException raised while parsing is answered with 400 below.
            paramMap.set(ExchangeVueUtils.parseJsonFromPost(httpExchange, HashMap.class));
            // A null result or a body without the auth key is rejected with 422 before any
            // credential is inspected.
            if (getParamMap() == null || !getParamMap().containsKey(AUTH_KEY)) {
                // 无法解析的实体
                writeJson(ExternalApiResult.error(422, "The server is unable to process the request due to missing or invalid required parameters"), httpExchange);
                return;
            }
            Map<String, String> auth = (Map<String, String>) getParamMap().get(AUTH_KEY);
            String userName = auth.get("username");
            String passwd = auth.get("password");
            //auth信息为空的
            if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(passwd)) {
                // Both username and password must be non-empty; otherwise the request is refused
                // with 403 before any account lookup.
                log.error("auth message is null, access denied");
                writeJson(ExternalApiResult.error(403, "auth message is null, access denied"), httpExchange);
                return;
            }
            // 外部接口 必须User对象 才可以访问
            if (Boolean.getBoolean("monitor.external.auth.bymc")) {
                // With the system property monitor.external.auth.bymc set to true, only the one
                // account configured in system properties is accepted, and the EyeAuther lock-out
                // and expiry checks are skipped; the permission check still runs.
                if (!checkAuthByMC(userName, passwd)) {
                    writeJson(ExternalApiResult.error(403, "The username or password is incorrect, access denied"), httpExchange);
                    return;
                }
            } else if (!EyeAuther.checkUser(userName, Encrypters.decode(passwd)) || EyeAuther.isLocked(userName)) {
                // Reached when the decoded password does not match or the account is locked; the
                // stored failure count is read only to fill the lock-out message.
                int errorTimes = getErrorTimes(userName);
                boolean forbidden = EyeAuther.isForbidden(userName);
                if (forbidden) {
                    // A stored count of 5 for a forbidden user yields the message that login
                    // errors have reached 5 times.
                    writeJson(ExternalApiResult.error(403, String.format("User: %s login errors have reached %s times, and the account is locked. Please try again in 30 minutes", userName, errorTimes)), httpExchange);
                    return;
                }
                writeJson(ExternalApiResult.error(403, "The username or password is incorrect, access denied"), httpExchange);
                return;
            } else if (!System.getProperty("monitor.user").equals(userName) && EyeAuther.isExpirePassword(userName)) {
                // The account named by the monitor.user property is exempt from the expiry check;
                // every other user with an expired password is refused.
                writeJson(ExternalApiResult.error(403, "User password has expired"), httpExchange);
                return;
            }
            // Permission is checked against the request path, so the same user may be allowed on
            // one endpoint and refused on another.
            if (!EyeAuther.checkPermission(userName, httpExchange.getRequestURI().getPath())) {
                writeJson(ExternalApiResult.error(403, ResManager.loadKDString("当前用户没有此操作的权限，请联系管理员在Monitor平台上为当前用户分配操作权限", "AbstractExternalHttpHandler_0", "bos-ha", new Object[0])), httpExchange);
                return;
            }
        } catch (IOException e) {
            // Only IOException from the checks is caught here and answered with 400.
            writeJson(ExternalApiResult.error(400, "Parameter parsing error"), httpExchange);
            // 退出
            return;
        }

        // 执行具体的业务
        try {
            handle0(httpExchange);
        } catch (Exception e) {
            // Any exception from handle0 is logged with the request path and answered with 500,
            // using the exception message when it is non-empty.
            log.error("Monitor对外接口异常: " +httpExchange.getRequestURI().getPath(), e);
            String errorMessage = e.getMessage();
            writeJson(ExternalApiResult.error(500, StringUtils.isNotEmpty(errorMessage) ? errorMessage : "An unknown exception occurred"), httpExchange);
        }
    }

    /**
     * 记录操作日志
     */
    protected void opLog(HttpExchange exchange, OpType opType, String opObject, String description) {
        // Builds one audit record for the current request and passes it to the shared logger in
        // AppInfoApiHandler; the user name comes from this thread's body map, so it must be called
        // from within handle0.
        OpLogEntity opLogEntity = new OpLogEntity();
        //操作日志id
        opLogEntity.setId(DB.genLongId("T_MONITOR_OPLOG"));
        //操作用户
        Map<String, String> auth = (Map<String, String>) getParamMap().get(AUTH_KEY);
        String userName = auth.get("username");
        opLogEntity.setUserName(userName);
        //操作时间
        opLogEntity.setOpTime(LocalDateTime.now());
        //访问的客户端ip
        opLogEntity.setClientIp(OpLogUtil.getRemoteHost(exchange));
        //操作类型(更新、查询、删除等)
        opLogEntity.setOpType(opType.getTypeDescription());
        //操作对象(菜单、用户、角色等)
        opLogEntity.setOpObject(opObject);
        //描述
        opLogEntity.setDescription(description);

        AppInfoApiHandler.opLogger.opLog(opLogEntity);
    }

    /**
     * mc用户校验
     */
    private boolean checkAuthByMC(String userName, String passwd) {
        // If either property is unset or empty the check fails, so this mode refuses everyone
        // until both are configured; the configured password is decoded, while the request
        // password is compared exactly as sent.
        String user = System.getProperty(EXTERNAL_USER);
        String pd = System.getProperty(EXTERNAL_PD);
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(pd)) {
            return false;
        }
        String decode = Encrypters.decode(pd);
        return user.equals(userName) && decode.equals(passwd);
    }

    /**
     * 返回错误次数
     */
    private int getErrorTimes(String userName) {
        // Reads the failure counter from the session cache under "monitor-forbidden-account-" plus
        // the user name, with the user name as field; an absent or empty value counts as 0, and a
        // stored "4" yields 4.
        DistributeSessionableCache cache = SessionStore.get().getCache();
        String key = "monitor-forbidden-account-" + userName;
        String oldNum = (String) cache.get(key, userName);
        if (StringUtils.isEmpty(oldNum)) {
            return 0;
        }
        return Integer.parseInt(oldNum);
    }

    /**
     * 把对象写入到response中，response的body中的内容是json字符串
     */
    protected void writeJson(ExternalApiResult result, HttpExchange exchange) throws IOException {
        // Serializes the result, writes it as the whole response body and closes the exchange;
        // every reply, errors included, is sent with HTTP status 202, so the outcome is carried in
        // the JSON body.
        String str = JSONUtils.toString(result);
        // The body is encoded as UTF-8 before the headers are sent so the length given to
        // sendResponseHeaders matches the bytes written.
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // response的头部
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // response的状态，body的长度
        exchange.sendResponseHeaders(202, bytes.length);
        // write body
        exchange.getResponseBody().write(bytes);
        // Closing ends the response, so writeJson must be the last write for a request, which is
        // why handle returns right after each call.
        exchange.close();
    }
}
