package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDeleteMetaRow;

/**
 * One row to delete, by primary key.
 */
public class DeleteRow implements IDeleteMetaRow {

    private Object oid;

    @Override
    public Object getOid() {
        return oid;
    }

    public void setOid(Object oid) {
        this.oid = oid;
    }
}
