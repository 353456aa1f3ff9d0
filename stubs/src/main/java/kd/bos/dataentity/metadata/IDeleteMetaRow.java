package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's row to delete.
 */
public interface IDeleteMetaRow {

    /**
     * The primary key of the row.
     */
    Object getOid();
}
