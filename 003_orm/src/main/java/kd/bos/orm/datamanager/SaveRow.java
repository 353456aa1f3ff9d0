package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.RowOperateType;

/**
 * One row to save: its key, its parent's key, the changed columns and, after analysis, its
 * operation and the values to write.
 */
public class SaveRow implements ISaveMetaRow {

    private IColumnValuePair oid;

    private IColumnValuePair parentOid;

    private final List<IColumnValuePair> dirtyValues = new ArrayList<>();

    private RowOperateType operate = RowOperateType.None;

    private Object[] outputValues = new Object[0];

    public IColumnValuePair getOid() {
        return oid;
    }

    public void setOid(IColumnValuePair oid) {
        this.oid = oid;
    }

    public IColumnValuePair getParentOid() {
        return parentOid;
    }

    public void setParentOid(IColumnValuePair parentOid) {
        this.parentOid = parentOid;
    }

    /**
     * The changed columns; callers add to this list.
     */
    public List<IColumnValuePair> getDirtyValues() {
        return dirtyValues;
    }

    public RowOperateType getOperate() {
        return operate;
    }

    public void setOperate(RowOperateType operate) {
        this.operate = operate;
    }

    /**
     * Takes the current value of each dirty column, in order, as the values to write.
     */
    public void RebuildOutputValues() {
        outputValues = new Object[dirtyValues.size()];
        for (int i = 0; i < outputValues.length; i++) {
            outputValues[i] = dirtyValues.get(i).getValue();
        }
    }

    /**
     * The values built by the last RebuildOutputValues, empty before it.
     */
    public Object[] getOutputValues() {
        return outputValues;
    }
}
