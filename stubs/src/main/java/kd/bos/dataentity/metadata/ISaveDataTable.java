package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's one table of a save; no member of it is called here.
 */
public interface ISaveDataTable {
}
