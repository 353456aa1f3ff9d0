package kd.bos.metric;

/**
 * Stand-in for the platform's gauge metric.
 */
@FunctionalInterface
public interface Gauge<T> {

    T getValue();
}
