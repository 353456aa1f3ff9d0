/*
 * Takes one batch of T items and a form of type F.
 */
package kd.bos.ha.http.service.api.gracefulrestart.strategy;

import java.util.List;

/**
 * 重启策略: 按批次重启服务实例
 */
public interface RestartStrategy<T, F> {

    void restart(List<T> batchList, F form);
}
