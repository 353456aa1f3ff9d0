package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's operation on a saved row.
 */
public enum RowOperateType {
    None,
    Insert,
    Update
}
