package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's row to save; no member of it is called here.
 */
public interface ISaveMetaRow {
}
