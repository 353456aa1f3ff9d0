package kd.bos.armor.transport.datasource;

/**
 * Stand-in for the flow-control library's writable rule source.
 */
public interface WritableDataSource<T> {

    void write(T value);
}
