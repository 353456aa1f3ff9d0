/*
 * Sorts one table's rows for saving into inserts, updates, unchanged rows and deletes by matching
 * each row's primary key against a snapshot of keys already stored. The constructor only allocates
 * the save-row array, which must be filled with SaveRow objects before analyseRows runs.
 * analyseRows then sets each row's operation, builds delete rows from the unmatched snapshot keys
 * and runs a database check on suspicious delete keys. When entry info was set, it also tallies
 * per-parent row-count changes, which getChangeRows later reports. setEntryInfo and setParentOid
 * must be called before analyseRows to have any effect.
 */
package kd.bos.orm.datamanager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bundle.BosRes;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.IDeleteMetaRow;
import kd.bos.dataentity.metadata.ISaveDataTable;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

final public class SaveDataTable implements ISaveDataTable
{
    private final static Log log = LogFactory.getLog(SaveDataTable.class);
    /**
     * Per-parent paging info keyed by parent primary key; while it is null, no row-count changes
     * are tallied.
     */
    private Map<Object, EntryInfo> mapEntryInfo = null;
    /**
     * Signed net change in child rows per parent key, filled by updateChangeRows during
     * analyseRows.
     */
    private Map<Object, Integer> changeRowCount = new HashMap<>();

    /**
     * 设置分录的行数相关信息
     *
     * @param mapEntryInfo
     */
    public void setEntryInfo(Map<Object, EntryInfo> mapEntryInfo) {
        this.mapEntryInfo = mapEntryInfo;
    }

    /**
     *
     * @param schema 实体结构
     * @param rowCount 要保存的行
     */
    public SaveDataTable(DbMetadataTable schema, int rowCount)
    {
         //缓冲区预存了所有要保存的行
         setSchema( schema );
        // The slots start null; the cast in analyseRows requires each one to hold a SaveRow by
        // then.
        setSaveRows(new  SaveRow[rowCount]);
    }
    /**
     * 分析本次的保存列表，区分插入、修改和删除的行
     * @param pkSnapshot
     */
    public void analyseRows(PkSnapshot pkSnapshot) {
        int rightNowIndex = 0; //当前Oids中区分了Update和Insert的标记点
        Object OidLeft = null;
        Object OidRight = null;
        Object OidTemp = null;
        boolean isFound = false;
        // With no snapshot nothing counts as stored, so every row becomes an Insert and no delete
        // rows are built.
        boolean isNullSnapshot = (pkSnapshot == null || pkSnapshot.Oids == null);
        //逐行在pkSnapshot的Oids中查找主键值
        boolean oidTypeChecked = false;
        for( ISaveMetaRow row : getSaveRows()) {
            SaveRow curRow = (SaveRow) row;
            if (!isNullSnapshot) {
                OidLeft = (curRow.getOid() == null ? null : curRow.getOid().getValue());

                //比较主值
                isFound = false;
                if (OidLeft != null) {
                    // The search starts at rightNowIndex because the slots before it already hold
                    // matched keys, so each snapshot key can match at most one row.
                    for (int j = rightNowIndex; j < pkSnapshot.Oids.length; j++) {
                        OidRight = pkSnapshot.Oids[j];
                        // The key type is checked only once, against the first non-null snapshot
                        // key met, so a mismatch throws before any swap; later pairs are not
                        // compared by type.
                        if (!oidTypeChecked && OidRight != null) {
                            oidTypeChecked = true;
                            if (OidLeft.getClass() != OidRight.getClass()) {
                                //实体使用的主键类型和数据库设计的主键类型不一致
                                throw new ORMDesignException(
                                        "??????",
                                        BosRes.get(
                                                "bos-ormengine",
                                                "SaveDataTable_0",
                                                "侦测到表{0}所对应的实体与数据库设计不一致的问题，此表主键类型为{1},而实体中类型为{2}。请修正保持一致",
                                                getSchema().getName(),
                                                OidRight.getClass().getName(),
                                                OidLeft.getClass().getName()));
                            }
                        }
                        if (OidLeft.equals(OidRight)) {
                            //任何时候j>=rightNowIndex, so
                            OidTemp = pkSnapshot.Oids[rightNowIndex];
                            pkSnapshot.Oids[rightNowIndex] = OidRight;
                            pkSnapshot.Oids[j] = OidTemp;
                            // 父ID也以同样的方式交换
                            if (pkSnapshot.Opids != null) {
                                Object oprId = pkSnapshot.Opids[j];
                                Object OpidTemp = pkSnapshot.Opids[rightNowIndex];
                                pkSnapshot.Opids[rightNowIndex] = oprId;
                                pkSnapshot.Opids[j] = OpidTemp;
                            }
                            rightNowIndex++;
                            isFound = true;
                            break;
                        }
                    }
                }
            }

            if (isFound) {
                // Only matched rows with dirty values become Updates and have their output values
                // rebuilt; matched rows without changes are marked None.
                if (curRow.getDirtyValues().size() > 0) {
                    curRow.setOperate(RowOperateType.Update);
                    curRow.RebuildOutputValues();
                }
                else {
                    curRow.setOperate(RowOperateType.None);
                }
            }
            else {
                curRow.setOperate(RowOperateType.Insert);
                //如果没有脏字段
                if (curRow.getDirtyValues().size() == 0) {
                    curRow.getDirtyValues().add(curRow.getOid());
                }

                //插入处理parentOid
                if (getSchema().getParentRelation() != null) {

                    //往脏字段里写D_ParentOid
                    curRow.getDirtyValues().add(
                                new ParentOidColumnValuePair(getSchema().getParentRelation().getChildColumn(), null, null,curRow.getParentOid()));

                    // Each inserted child row adds 1 to its parent's tally; this calls getValue on
                    // the row's parent oid, so every inserted row must carry a parent oid when
                    // entry info is set.
                    if (this.mapEntryInfo != null) {
                        Object parentPk = curRow.getParentOid().getValue();
                        updateChangeRows(parentPk, 1);
                    }
                }
                // Output values are rebuilt after the parent-oid pair is added, so the insert
                // includes that column.
                curRow.RebuildOutputValues();
            }
        }
        if (isNullSnapshot == false) {

            //剩下未比较的，全部为删除的
            int DelRowCount = pkSnapshot.Oids.length - rightNowIndex;
            if (DelRowCount > 0) {
                setDeleteRows( new DeleteRow[DelRowCount]);
                int k = 0;
                for (int i = rightNowIndex; i < pkSnapshot.Oids.length; i++) {
                    DeleteRow deleteRow = new DeleteRow();
                    deleteRow.setOid( pkSnapshot.Oids[i]);
                    getDeleteRows()[k] = deleteRow;
                    k++;
                }
                // The delete check runs once the delete rows are built and may throw, which stops
                // the method before any deletions are tallied per parent.
                checkDeleteData(getDeleteRows(),getSchema());

                if (this.mapEntryInfo != null) {
                    // Each deleted row subtracts 1 from the parent recorded beside it in Opids;
                    // without Opids, every deletion is charged to this table's own parent oid.
                    if (pkSnapshot.Opids != null) {
                        for (int i = rightNowIndex; i < pkSnapshot.Opids.length; i++) {
                            Object parentPk = pkSnapshot.Opids[i];
                            updateChangeRows(parentPk, -1);
                        }
                    }
                    // 取不到父Oid, 以本表设置的父Oid为准
                    else if (this.parentOid != null){
                        // len is the negated delete count; for example, 5 snapshot keys with 3
                        // matched gives -2.
                        int len = rightNowIndex-pkSnapshot.Oids.length;
                        if (len<0){
                            updateChangeRows(this.parentOid.getValue(), len);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查待删除行中的异常主键（空值、空串或0），数据库中此类记录过多时抛出异常
     *
     * @param rows
     * @param tableScheme
     * @return
     */
    private boolean checkDeleteData(IDeleteMetaRow[] rows, DbMetadataTable tableScheme)
    {
        if( rows.length == 0)
        {
            return true;
        }
        // Setting the system property orm.deletecheck.enable to false skips the database query
        // entirely.
        String config  =  System.getProperty("orm.deletecheck.enable","true");
        if("false".equals(config)){
             return true;
        }
        int rowCount = rows.length;
        int moreRows = 10;//多查10行
        int emptyRowCount = 0;
        String sql = null;
        SqlParameter param = null;
        // Rows whose key is null, an empty or "0" string, or a numeric zero are counted. The SQL
        // and parameter are overwritten each time, so the query built for the last such row is the
        // one that runs.
        for( IDeleteMetaRow row : rows)
        {
            Object currentValue = row.getOid();
            if (currentValue == null) {
                sql = String.format("select top %s %s from %s where %s is null", rowCount + moreRows,tableScheme.getPrimaryKey().getName(), tableScheme.getName(),tableScheme.getPrimaryKey().getName());
                param = null;
                emptyRowCount++;
            }
            else if (currentValue instanceof String &&(((String) currentValue).length() == 0|| StringUtils.equals("0",(String) currentValue))) {
                sql = String.format("select top %s %s from %s where %s = ?", rowCount + moreRows,tableScheme.getPrimaryKey().getName(), tableScheme.getName(),tableScheme.getPrimaryKey().getName());
                param = new SqlParameter(tableScheme.getPrimaryKey().getName(), Types.VARCHAR, currentValue);
                emptyRowCount++;
            }
            else if (currentValue instanceof Number && ((Number) currentValue).longValue() == 0) {
                sql = String.format("select top %s %s from %s where %s = ?", rowCount + moreRows,tableScheme.getPrimaryKey().getName(), tableScheme.getName(),tableScheme.getPrimaryKey().getName());
                param = new SqlParameter(tableScheme.getPrimaryKey().getName(), Types.BIGINT, currentValue);
                emptyRowCount++;
            }
        }

        if (sql != null) {
            int count = 0;

            try (DataSet dataSet = DB.queryDataSet(getClass().getName() + ".checkDeleteData", new DBRoute(tableScheme.getDataEntityTypeMap().getDataEntityType().getDBRouteKey()),
                                                        sql, param == null ? null : new Object[] { param })) {
                while (dataSet.hasNext())
                {
                    dataSet.next();
                    count++;
                }
            }

            // The query fetches up to rowCount+10 rows. Example: 4 delete rows with one zero key
            // query top 14. If 11 or more rows in the table match, the check throws through the
            // trace span; 2 to 10 matches only log an error.
            if (count >= emptyRowCount + moreRows)
            {
                try (EntityTraceSpan span = EntityTracer.create("SaveDataTable", "checkDeleteData", EntityTraceHint.getHintDisLinkAPM()))
                {
                    OrmException exp = new OrmException(
                            "DataManagerImplement.delete",
                            BosRes.get("bos-ormengine", "SaveDataTable_1", "侦测到异常主键数据操作"));
                    span.addLocaleTag("rows.size", rowCount);
                    span.addLocaleTag("param.Empty.Rows", emptyRowCount);
                    span.addLocaleTag("load.Empty.Rows", count);
                    span.addLocaleTag("sql", sql);
                    span.addLocaleTag("param", param);
                    span.throwException(exp);
                    throw exp;
                }
            }

            if (count > 1) {
                log.error(BosRes.get("bos-ormengine", "SaveDataTable_1",
                        "侦测到异常主键数据操作"));
            }
        }

        return true;
    }

    /**
     * 分录行数发生变化的变化行列表
     *
     * @return
     */
    public List<ThreeTuple<Object, Object, Integer>> getChangeRows() {
        // Returns null rather than an empty list when nothing was tallied, but may return an empty
        // list when every tallied parent is filtered out.
        if (this.changeRowCount.size() == 0) {
            return null;
        }
        List<ThreeTuple<Object, Object, Integer>> retChangeRows = new ArrayList<>(this.changeRowCount.size());
        for (Map.Entry<Object, Integer> crow : this.changeRowCount.entrySet()) {
            // The window test reduces to startRowIndex+pageSize <= rowCount. Example: start 0,
            // page 50, total 100 and a change of +2 yield (parentPk, 48, 2). A parent with no
            // entry info or a net change of 0 is left out.
            EntryInfo info = this.mapEntryInfo.get(crow.getKey());

            //仅记录有分录信息、当前页窗口未超出分录总行数且行数确有变化的父行
            if (info != null
                    && ((info.getStartRowIndex()
                            + info.getPageSize() - crow.getValue()) <= (info
                            .getRowCount() - crow.getValue()))
                            && (crow.getValue() != 0)) {
                retChangeRows.add(new ThreeTuple<>(crow.getKey(), info.getStartRowIndex()
                                + info.getPageSize() - crow.getValue(), crow.getValue()));
            }
        }
        return retChangeRows;
    }

    /**
     * 追加某一个分录父行的分录行数变化情况
     *
     * @param parentPk
     * @param len
     *            + 插入 - 删除
     */
    private void updateChangeRows(Object parentPk, int len) {
        // Changes accumulate per parent, so one insert and one delete under the same parent net to
        // 0.
        Integer changeRows = this.changeRowCount.get(parentPk);
        if (changeRows == null) {
            changeRows = len;
            this.changeRowCount.put(parentPk, changeRows);
        }
        else {
            changeRows = changeRows + len;
            this.changeRowCount.put(parentPk, changeRows);
        }

    }

    private ISaveMetaRow[] saveRows;

    public ISaveMetaRow[] getSaveRows()
    {
        return saveRows;
    }

    private void setSaveRows(ISaveMetaRow[] value)
    {
        saveRows = value;
    }

    private IDeleteMetaRow[] deleteRows;
    
    public IDeleteMetaRow[] getDeleteRows()
    {
        return deleteRows;
    }

    private void setDeleteRows(IDeleteMetaRow[] value)
    {
        deleteRows = value;
    }

    private DbMetadataTable schema;
    
    public DbMetadataTable getSchema()
    {
        return schema;
    }

    private void setSchema(DbMetadataTable value)
    {
        schema = value;
    }

    private IColumnValuePair parentOid;

    public void setParentOid(IColumnValuePair parentOid) {
        this.parentOid = parentOid;
    }

    public IColumnValuePair getParentOid() {
        return this.parentOid;
    }

    public String toString() {
        return schema.getName();
    }
}
