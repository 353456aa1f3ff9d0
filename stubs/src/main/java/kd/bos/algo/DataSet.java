package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the platform's data set: the rows of one query, read in order.
 */
public class DataSet implements AutoCloseable {

    private final Iterator<Object[]> rows;

    public DataSet(List<Object[]> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Object[] next() {
        return rows.next();
    }

    @Override
    public void close() {
    }
}
