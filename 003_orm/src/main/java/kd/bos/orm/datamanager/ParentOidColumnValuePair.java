package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;

/**
 * The parent-key column of an inserted child row. Its value is always the parent's key, read
 * when asked; the value and old value given are not used.
 */
public class ParentOidColumnValuePair implements IColumnValuePair {

    private final IColumnValuePair parentOid;

    /**
     * @param column the child table's parent-key column
     * @param parentOid the parent's key, or null when the row has none
     */
    public ParentOidColumnValuePair(DbMetadataColumn column, Object value, Object oldValue, IColumnValuePair parentOid) {
        this.parentOid = parentOid;
    }

    @Override
    public Object getValue() {
        return parentOid == null ? null : parentOid.getValue();
    }
}
