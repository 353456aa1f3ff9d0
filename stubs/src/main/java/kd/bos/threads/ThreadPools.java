/*
 * Builds ThreadPool instances over ThreadPoolExecutor with daemon threads named name-1, name-2 and
 * so on.
 */
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's thread pool factory: pools of named daemon threads.
 */
public class ThreadPools {

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(new ThreadPoolExecutor(size, size, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), named(name)));
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(new ThreadPoolExecutor(coreSize, maxSize, 60, TimeUnit.SECONDS,
                new SynchronousQueue<>(), named(name)));
    }

    private static ThreadFactory named(String name) {
        AtomicInteger number = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + number.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
