/*
 * Registers three gauges for online session counts: total, web and mobile. Each read of a gauge
 * hands a counting job to a shared pool and waits for its result. The job walks every account in
 * the current environment. For each account it sets that tenant and account as the thread's
 * request context, then counts open sessions per client type on the sys route. The per-client sums
 * and a running total go into one map. Every gauge read repeats the whole scan; the three gauges
 * share only the pool.
 */
package kd.bos.eye.api.dashboard.metrics.query.sessions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.RequestContextInfo;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metric.MetricSystem;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * @description：统计在线Session数量的收集器
 */
public class OnlineSessionCollector {
    /**
     * Three worker threads, so the three gauges can each run a scan at once; any further reads
     * queue.
     */
    private static final ThreadPool ONLINE_SESSION_THREAD = ThreadPools.newFixedThreadPool("Monitor-online-session-fetch", 3);
    private static final Log logger = LogFactory.getLog(OnlineSessionCollector.class);

    /**
     * 注册在线会话的指标
     */
    public static void registerOnlineMetrics(){
        /**
         * 获取所有在线Session数量
         */
        MetricSystem.registerGauge("kd.metrics.onlineSession.total", () -> submit(() -> collect("total")));
        /**
         * 获取web端在线Session数量
         */
        MetricSystem.registerGauge("kd.metrics.onlineSession.web", () -> submit(() -> collect("web")));
        /**
         * 获取mobile端在线Session数量
         */
        MetricSystem.registerGauge("kd.metrics.onlineSession.mobile", () -> submit(() -> collect("mobile")));

    }

    /**
     * The caller spins until the future completes, so get then returns at once. An interrupt or a
     * failed job is logged at info level and null is returned as the gauge value.
     */
    private static <T> T submit(Callable<T> callable) {
        Future<T> future = ONLINE_SESSION_THREAD.submit(callable);
        while (!future.isDone()) {
        }
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            logger.info("submit collect online session count in future. Error: ", e);
        }
        return null;
    }

    /**
     * 统计所有账套中指定类型的在线会话数量
     */
    private static int collect(String onlineType) {
        // A session row with no logout time counts as online; the rows are grouped by the fclient
        // column.
        String sql = "select fclient, count(*) as num from t_bas_session_history where flogouttime is null group by fclient";
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        //统计三种类型的总量
        Map<String, Integer> countMap = new HashMap<>(3);
        for (Account account : accounts) {
            RequestContextInfo requestContext = new RequestContextInfo(account.getTenantId(), account.getAccountId());
            // Try-with-resources closes the context after each account, so the next account starts
            // with its own context set.
            try (AutoCloseable ignored = requestContext.setupThreadRequestContext()) {
                DB.query(DBRoute.of("sys"), sql, new Object[]{}, rs -> {
                    while (rs.next()) {
                        String client = rs.getString("fclient");
                        int num = rs.getInt("num");
                        // Counts add up across accounts. Example: account A gives web 3 and mobile
                        // 1, account B gives web 2, which yields web 5, mobile 1 and total 6. A
                        // null fclient is kept under the null key of the HashMap.
                        countMap.compute(client, (k, v) -> v == null ? num : v + num);
                        // The total adds every row, so client types other than web and mobile
                        // count toward it too.
                        countMap.compute("total", (k, v) -> v == null ? num : v + num);
                    }
                    return null;
                });
            } catch (Exception e) {
                // A failure on one account is logged and skipped, and the other accounts are still
                // counted.
                logger.info("Collect metrics of onlineSession count from DB. Error: ", e);
            }
        }
        // A type with no rows reports 0. For example, no mobile sessions gives 0 rather than null.
        return countMap.get(onlineType) == null ? 0 : countMap.get(onlineType);
    }
}
