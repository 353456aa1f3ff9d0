/*
 * Performs a rolling restart of one application's instances batch by batch on a shared thread
 * pool. restart first snapshots the application's instances from the service registry. For each
 * batch it asks every instance to restart through its monitor endpoint and polls its status; an
 * instance counts as done when its restart request fails, its status reports normal, the registry
 * again lists at least the snapshot's number of instances, or a configured wait has passed. Worker
 * tasks decrement a per-batch counter through doNotify, and the calling thread waits on a
 * condition until the counter reaches zero before starting the next batch.
 */
package kd.bos.ha.http.service.api.gracefulrestart.strategy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.eye.proxy.EyeProxyHandler;
import kd.bos.eye.util.EyeHttpClients;
import kd.bos.ha.http.service.api.ServiceStatusManage;
import kd.bos.ha.http.service.api.gracefulrestart.vo.GracefulRestartForm;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.JSONUtils;

/**
 * 重启策略抽象类
 */
public class AbstractRestartStrategy implements RestartStrategy<List<ServiceInfo>,GracefulRestartForm> {

    private static final String PROXY_PROTOCOL = "http://";

    private static final String PROXY_HEADER_KEY = EyeProxyHandler.PROXY_HEADER_KEY;
    private static final String PROXY_HEADER_VALUE = EyeProxyHandler.PROXY_HEADER_VALUE;

    private static final String GRACEFUL_RESTART_URL = "/monitor/goldeye/gracefulRestart";

    private static final String QUERY_SERVICE_STATUS_URL = "/monitor/goldeye/serviceStatus";

    /**
     * Longest wait for one instance in minutes, default 10; isGreaterWaitRestartTime compares it
     * in milliseconds (10 gives 600000 ms) and restart awaits one minute longer than this per
     * wait.
     */
    private static final int WAIT_RESTART_TIME = Integer.parseInt(System.getProperty("monitor.graceful.max.waitTime","10"));


    private static final Log log = LogFactory.getLog(AbstractRestartStrategy.class);
    private static final String maxPoolCount = System.getProperty("monitor.graceful.pool.instance.max.count","20");

    /**
     * Shared by every restart call in this JVM, with no core threads and a maximum taken from
     * monitor.graceful.pool.instance.max.count, default 20.
     */
    private static final ThreadPool pool = ThreadPools.newCachedThreadPool("MonitorGracefulRestartInstance", 0, Integer.parseInt(maxPoolCount));

    @Override
    public void restart(List<List<ServiceInfo>> batchList,GracefulRestartForm form) {

        // Kept outside the try so the finally block can delete the status flag; it stays null when
        // batchList or its first batch is empty, in which case get throws, the exception is logged
        // and no flag is deleted.
        ServiceInfo service = null;
        boolean finished = false;
        // The lock and condition are local to this call, so concurrent restarts never signal each
        // other; the calling thread holds the lock throughout and gives it up only while awaiting.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        lock.lock();
        try {
            //第一次获取服务列表的应用名为旧服务名称
            service = batchList.get(0).get(0);
            // Baseline for isRestarted, taken once before any batch using the app name of the
            // first instance of the first batch.
            List<ServiceInfo> allServiceInfos = ServiceInfoFactory.get().getServiceList();
            ServiceInfo finalService = service;
            List<ServiceInfo> oldAppInstances = allServiceInfos.stream().filter(info -> info.getAppName().equals(finalService.getAppName())).collect(Collectors.toList());

            // Each batch gets a fresh counter equal to its size; every task path ends with exactly
            // one doNotify, and the wait below ends only when all of them have run.
            for (List<ServiceInfo> serviceInfos : batchList) {
                //同一批相同的服务重启并发,使用计数和条件变量来控制
                AtomicInteger count = new AtomicInteger(serviceInfos.size());
                for (ServiceInfo serviceInfo : serviceInfos) {
                    pool.execute(()-> {

                        // A failed restart request counts the instance as finished at once, so the
                        // batch does not wait for it.
                        if (!isPostRestart(serviceInfo,form)){
                            doNotify(lock,condition,count);
                            return;
                        }

                        // Per-instance timer state for isGreaterWaitRestartTime; the clock starts
                        // at the first check that finds the instance not yet back, not when the
                        // request is sent.
                        AtomicLong startTime = new AtomicLong(0);
                        AtomicInteger restartCount = new AtomicInteger(0);
                        String queryServiceStatusUrl = getServiceStatusUrl(serviceInfo.getHostIp(), serviceInfo.getHostMonitorPort());

                        while (true) {
                            try {
                                Map<String,String> proxyHeader = getProxyHeaderMap();
                                JSONObject jsonObject = JSON.parseObject(EyeHttpClients.get(queryServiceStatusUrl, proxyHeader,5000,15000));
                                // A false status is read as the instance having been returned to
                                // normal by hand, so no restart is awaited; true keeps the loop
                                // polling every 5 seconds.
                                if (!(Boolean) jsonObject.get("status")) {
                                    doNotify(lock,condition,count);
                                    log.info(serviceInfo.getAppName() + ResManager.loadKDString("服务状态由暂停手动恢复为正常,当前服务无需重启", "AbstractRestartStrategy_0", "bos-ha", new Object[0]));
                                    break;
                                }
                                TimeUnit.SECONDS.sleep(5);
                            } catch (Exception e) {
                                //没有获取到返回值，表明服务已经关闭，进行下一轮判断
                                log.warn(serviceInfo.getInstanceId() + ResManager.loadKDString("-已被优雅停止，正在重启....", "AbstractRestartStrategy_1", "bos-ha", new Object[0]));
                                // Any failure to read the status, including a connection error, is
                                // taken as the instance being down; isRestarted runs first and
                                // sleeps at least 15 seconds, and the timeout check runs only when
                                // it returns false.
                                if (isRestarted(serviceInfo.getAppName(),oldAppInstances) || isGreaterWaitRestartTime(serviceInfo.getAppName(),startTime,restartCount)) {
                                    //如果服务成功恢复或者超过预期时间，则递减计数并通知等待的线程
                                    doNotify(lock,condition,count);
                                    break;
                                }
                            }
                        }
                    });
                }
                // The loop rechecks the counter after each signal or after WAIT_RESTART_TIME + 1
                // minutes (11 by default), so the next batch starts only when every task of this
                // batch has called doNotify.
                while (count.get() > 0){
                    //shutdown超时时间+等待服务启动启动时间+网络延迟几秒钟
                    condition.await(WAIT_RESTART_TIME + 1, TimeUnit.MINUTES);
                }
            }
            // Set only when every batch completed; an exception such as an interrupted await skips
            // it, is logged, and leaves the remaining batches unstarted.
            finished = true;
        } catch (Exception e) {
            log.warn(e);
        } finally {
            lock.unlock();
            if (service != null){
                String appName = service.getAppName();
                log.info(appName + (finished ? "服务滚动重启成功" : "服务滚动重启中断,剩余批次未重启") + ",开始删除优雅重启的状态标志...");
                // The flag is removed in finally, so it is deleted whether the roll finished or
                // stopped early.
                ServiceStatusManage.deleteRollingRestartStatus(appName);
            }
        }
    }

    /**
     * Decrements the batch counter under the shared lock and wakes the waiting thread once it
     * reaches zero; signalAll on a ReentrantLock condition requires holding that lock, which is
     * why the lock is taken although the counter is atomic.
     */
    private void doNotify(Lock lock,Condition condition,AtomicInteger count){
        try {
            lock.tryLock(3, TimeUnit.SECONDS);
            count.getAndDecrement();
            if (count.get() == 0) {
                condition.signalAll();
            }
        } catch (InterruptedException e) {
            log.warn("doNotify InterruptedException",e);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Waits 15 seconds, then counts registry instances with the app name; fewer than the baseline,
     * such as 2 listed against 3, returns false. Otherwise it waits another 10 seconds so the
     * instance can finish starting and returns true; an exception such as an interrupted sleep
     * also returns true, ending the wait for this instance.
     */
    private boolean isRestarted(String appName,List<ServiceInfo> oldAppInstances){
        try {
            //需等待服务下线在启动，较快则15秒左右(保守估计)
            TimeUnit.SECONDS.sleep(15);
            List<ServiceInfo> latestServiceInfoList = ServiceInfoFactory.get().getServiceList();
            List<ServiceInfo> latestAppInstances = latestServiceInfoList.stream().filter(info -> info.getAppName().equals(appName)).collect(Collectors.toList());
            if (latestAppInstances == null || latestAppInstances.size() < oldAppInstances.size()){
                return false;
            }
            // 需等待服务启动完成之后才执行下一批次，较快则10s左右(保守估计)
            TimeUnit.SECONDS.sleep(10);
            return true;
        } catch (Exception ex) {
            log.warn(ex);
            // 睡眠异常兜底返回
            return true;
        }
    }

    /**
     * Starts the clock on the first call, when restartCount is 0, and returns true once more than
     * WAIT_RESTART_TIME minutes have passed; each call within the limit increments restartCount so
     * later calls keep the original start. With the default 10, a call 601 seconds after the first
     * returns true.
     */
    private boolean isGreaterWaitRestartTime(String appName,AtomicLong startTime,AtomicInteger restartCount){
        if (restartCount.get() == 0) {
            startTime.set(System.currentTimeMillis());
        }
        if (System.currentTimeMillis() - startTime.get() > WAIT_RESTART_TIME*60*1000L) {
            log.info(appName + ResManager.loadKDString("服务等待重启时间超过了","AbstractRestartStrategy_2","bos-ha",new Object[0]) + WAIT_RESTART_TIME + ResManager.loadKDString("分钟,结束等待","AbstractRestartStrategy_3","bos-ha",new Object[0]));
            return true;
        }
        restartCount.incrementAndGet();
        return false;
    }

    /**
     * 获取服务实例优雅重启的url
     * @param ip 服务所在实例IP
     * @param port 服务所在实例的监控的端口
     * @return   返回优雅重启的url
     */
    private String getGracefulRestartUrl(String ip, String port) {
        return PROXY_PROTOCOL + ip + ":" + port + GRACEFUL_RESTART_URL;
    }

    /**
     * 得到服务状态的url
     * @param ip 服务所在实例IP
     * @param port 服务所在实例的监控的端口
     * @return   返回获取服务状态的URL
     */
    private String getServiceStatusUrl(String ip, String port) {
        // Same host and port as the restart URL, pointing at the status endpoint polled by the
        // worker loop.
        return PROXY_PROTOCOL + ip + ":" + port + QUERY_SERVICE_STATUS_URL;
    }

    /**
     * 执行单个post请求，触发目标实例重启
     * @param serviceInfo 服务信息
     * @param paramForm  前台参数
     * @return  重启请求是否发送成功
     */
    private boolean isPostRestart(ServiceInfo serviceInfo, GracefulRestartForm paramForm) {

        String appName = serviceInfo.getAppName();
        HashMap<String, String> proxyHeader = new HashMap<>(1);
        proxyHeader.put(PROXY_HEADER_KEY, PROXY_HEADER_VALUE);
        String gracefulRestartUrl = getGracefulRestartUrl(serviceInfo.getHostIp(), serviceInfo.getHostMonitorPort());
        try {
            log.info("AppName: {} start rollingRestart,the url {}", serviceInfo.getAppName(), gracefulRestartUrl);
            // A new form is sent instead of the caller's, carrying only the singleRestart action
            // and the caller's custom wait time.
            GracefulRestartForm gracefulRestartForm = new GracefulRestartForm();
            gracefulRestartForm.setAction("singleRestart");
            gracefulRestartForm.setCustomWaitTime(paramForm.getCustomWaitTime());
            String param = JSONUtils.toString(gracefulRestartForm);
            // Success here means only that the POST returned without an exception; the response is
            // not inspected.
            EyeHttpClients.postjson(gracefulRestartUrl, proxyHeader, param, 5000, 20000);
            return true;
        } catch (Exception e) {
            log.warn("AppName: {} start rollingRestart exception,the url {}", appName, gracefulRestartUrl);
            log.warn("Start rollingRestart exception", e);
            // Returning false makes the worker count this instance as finished without polling it.
            return false;
        }
    }

    /**
     * Same header pair as the restart request, built fresh for each status poll.
     */
    private Map getProxyHeaderMap() {
        Map<String, String> proxyHeader = new HashMap<>(1);
        proxyHeader.put(PROXY_HEADER_KEY, PROXY_HEADER_VALUE);
        return proxyHeader;
    }
}
