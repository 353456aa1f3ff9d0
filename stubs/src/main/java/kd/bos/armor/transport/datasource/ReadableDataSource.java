package kd.bos.armor.transport.datasource;

/**
 * Stand-in for the flow-control library's readable rule source.
 */
public interface ReadableDataSource<S, T> {

    S readSource();
}
