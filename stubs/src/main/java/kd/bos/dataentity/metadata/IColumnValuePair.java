package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's column and value of one row to save.
 */
public interface IColumnValuePair {

    Object getValue();
}
