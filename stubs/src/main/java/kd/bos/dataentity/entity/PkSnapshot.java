package kd.bos.dataentity.entity;

/**
 * Stand-in for the platform's primary-key snapshot: the keys stored when the rows were loaded.
 */
public class PkSnapshot {

    /**
     * The stored primary keys.
     */
    public Object[] Oids;

    /**
     * The parent key of each stored row, in the order of Oids, or null.
     */
    public Object[] Opids;
}
