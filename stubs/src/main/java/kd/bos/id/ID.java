package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's id service: increasing ids, unique in this JVM.
 */
public class ID {

    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() << 12);

    public static long genLongId() {
        return LAST.incrementAndGet();
    }
}
