/*
 * Tests SaveDataTable.analyseRows, which compares a child table's save rows with the stored key
 * snapshot. Stored keys become updates when dirty and stay None when clean, unstored keys become
 * inserts, and stored keys matching no row become delete rows. Also covered are the key-type
 * check, the database check on deleting rows keyed 0, and getChangeRows, which nets inserts and
 * deletes per parent against the entry paging info.
 */
package kd.bos.orm.datamanager;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.dataentity.metadata.database.DataEntityTypeMap;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataRelation;
import kd.bos.dataentity.metadata.database.DbMetadataTable;

public class SaveDataTableTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the table created here over plain JDBC alive for later connections
     * made through db.url.
     */
    private static final String URL = "jdbc:h2:mem:orm;DB_CLOSE_DELAY=-1";

    @After
    public void clearProperties() {
        System.clearProperty("db.url");
        System.clearProperty("orm.deletecheck.enable");
    }

    /** A child table t_entry (fid, fparentid) holding the given rows (key, parent key, dirty). */
    private static SaveDataTable table(Object[]... rows) {
        DbMetadataTable schema = new DbMetadataTable("t_entry", new DbMetadataColumn("fid"),
                new DbMetadataRelation(new DbMetadataColumn("fparentid")), new DataEntityTypeMap(() -> "orm"));
        SaveDataTable table = new SaveDataTable(schema, rows.length);
        for (int i = 0; i < rows.length; i++) {
            SaveRow row = new SaveRow();
            row.setOid(pair(rows[i][0]));
            row.setParentOid(pair(rows[i][1]));
            // The flag must be a Boolean: another type throws ClassCastException, and null throws
            // NullPointerException on unboxing.
            if ((Boolean) rows[i][2]) {
                row.getDirtyValues().add(pair("name" + rows[i][0]));
            }
            table.getSaveRows()[i] = row;
        }
        return table;
    }

    private static IColumnValuePair pair(Object value) {
        // IColumnValuePair has one method, so a lambda returning the fixed value serves as a pair.
        return () -> value;
    }

    private static PkSnapshot snapshot(Object[] oids, Object[] opids) {
        PkSnapshot snapshot = new PkSnapshot();
        snapshot.Oids = oids;
        snapshot.Opids = opids;
        return snapshot;
    }

    private static RowOperateType op(SaveDataTable table, int i) {
        return ((SaveRow) table.getSaveRows()[i]).getOperate();
    }

    @Test
    public void analyseRowsSplitsUpdatesInsertsAndDeletes() {
        SaveDataTable table = table(new Object[] {7L, 1L, true}, new Object[] {3L, 1L, false});
        // Key 7 is stored and dirty, so it becomes an Update; key 3 is not stored, so it becomes
        // an Insert; stored keys 5 and 9 match no row, so they become deletes.
        PkSnapshot snapshot = snapshot(new Object[] {5L, 7L, 9L}, null);
        table.analyseRows(snapshot);

        assertEquals(RowOperateType.Update, op(table, 0));
        assertArrayEquals(new Object[] {"name7"}, ((SaveRow) table.getSaveRows()[0]).getOutputValues());
        assertEquals(RowOperateType.Insert, op(table, 1));
        SaveRow insert = (SaveRow) table.getSaveRows()[1];
        // Analysis gave the clean insert dirty values, with a parent-key pair at index 1; the
        // outputs {3L, 1L} show the key first, then the parent key.
        assertTrue(insert.getDirtyValues().get(1) instanceof ParentOidColumnValuePair);
        assertArrayEquals(new Object[] {3L, 1L}, insert.getOutputValues());
        // The matched key 7 moves to the front of the snapshot, and the unmatched keys keep their
        // order.
        assertArrayEquals(new Object[] {7L, 5L, 9L}, snapshot.Oids);
        assertEquals(2, table.getDeleteRows().length);
        assertEquals(5L, table.getDeleteRows()[0].getOid());
        assertEquals(9L, table.getDeleteRows()[1].getOid());
        assertNull(table.getChangeRows());

        table = table(new Object[] {7L, 1L, false});
        table.analyseRows(snapshot(new Object[] {7L}, null));
        assertEquals(RowOperateType.None, op(table, 0));
        // With nothing to delete, the delete rows are null rather than an empty array.
        assertNull(table.getDeleteRows());
        table = table(new Object[] {7L, 1L, false});
        // A null snapshot makes every row an insert, dirty or not.
        table.analyseRows(null);
        assertEquals(RowOperateType.Insert, op(table, 0));
    }

    @Test(expected = ORMDesignException.class)
    public void keyTypeDifferingFromSnapshotFails() {
        // Integer 7 and Long 7L are not equal in Java, and the table reports this as a design
        // error instead of treating the row as new.
        table(new Object[] {7, 1L, true}).analyseRows(snapshot(new Object[] {7L}, null));
    }

    @Test
    public void deleteCheckRefusesManyZeroKeys() throws Exception {
        System.setProperty("db.url", URL);
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // The named database outlives each test, so the table is reused and emptied before it
            // is filled.
            s.execute("create table if not exists t_entry (fid bigint, fparentid bigint)");
            s.execute("delete from t_entry");
            s.execute("insert into t_entry select 0, 1 from system_range(1, 10)");
            // system_range(1, 10) yields ten rows, all keyed 0, and deleting key 0 still passes
            // the check at that count.
            table().analyseRows(snapshot(new Object[] {0L}, null));
            // An eleventh row keyed 0 makes the same delete fail.
            s.execute("insert into t_entry values (0, 1)");
            try {
                table().analyseRows(snapshot(new Object[] {0L}, null));
                fail("11 rows keyed 0 must be refused");
            } catch (OrmException expected) {
            }
            System.setProperty("orm.deletecheck.enable", "false");
            table().analyseRows(snapshot(new Object[] {0L}, null));
        }
    }

    @Test
    public void getChangeRowsNetsInsertsAndDeletesPerParent() {
        SaveDataTable table = table(new Object[] {3L, 100L, true}, new Object[] {4L, 100L, true},
                new Object[] {6L, 100L, false});
        // Paging info for parent 100: a window starting at row 0, a page size of 50 and 120 rows
        // in all.
        table.setEntryInfo(Collections.singletonMap(100L, new EntryInfo(0, 50, 120)));
        // Parent 100 gets three inserts (keys 3, 4 and 6) and one delete (key 5), so the net
        // change is 2.
        table.analyseRows(snapshot(new Object[] {5L}, new Object[] {100L}));
        List<ThreeTuple<Object, Object, Integer>> rows = table.getChangeRows();
        assertEquals(1, rows.size());
        assertEquals(100L, rows.get(0).item1);
        assertEquals(48, rows.get(0).item2);
        assertEquals(Integer.valueOf(2), rows.get(0).item3);

        table = table();
        table.setParentOid(pair(100L));
        table.setEntryInfo(Collections.singletonMap(100L, new EntryInfo(0, 50, 120)));
        // The snapshot has no Opids, so the parent key set on the table applies, and the deletes
        // of keys 5 and 9 net -2.
        table.analyseRows(snapshot(new Object[] {5L, 9L}, null));
        assertEquals(Integer.valueOf(-2), table.getChangeRows().get(0).item3);
        // Replacing the paging info after analysis changes the result, so getChangeRows works from
        // the current info on each call; a window starting at 100 gives no change rows.
        table.setEntryInfo(Collections.singletonMap(100L, new EntryInfo(100, 50, 120)));
        assertTrue(table.getChangeRows().isEmpty());
    }
}
