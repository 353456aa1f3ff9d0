package kd.bos.dataentity.entity;

/**
 * Stand-in for the platform's entry paging info: the loaded window of a parent's entry rows.
 */
public class EntryInfo {

    private final int startRowIndex;

    private final int pageSize;

    private final int rowCount;

    public EntryInfo(int startRowIndex, int pageSize, int rowCount) {
        this.startRowIndex = startRowIndex;
        this.pageSize = pageSize;
        this.rowCount = rowCount;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * All entry rows of the parent, loaded or not.
     */
    public int getRowCount() {
        return rowCount;
    }
}
