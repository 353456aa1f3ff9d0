package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the platform's distributed lock: one lock per path in this JVM.
 */
public class DLock {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;

    private DLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public static DLock create(String path) {
        return new DLock(LOCKS.computeIfAbsent(path, p -> new ReentrantLock()));
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
