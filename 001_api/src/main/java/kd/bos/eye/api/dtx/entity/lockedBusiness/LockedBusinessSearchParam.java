/*
 * Fids that filter the locked-business read and choose the rows to delete.
 */
package kd.bos.eye.api.dtx.entity.lockedBusiness;

/**
 * @description：锁定业务单据的查询条件
 */
public class LockedBusinessSearchParam {

    private String[] fids;

    public String[] getFids() {
        return fids;
    }

    public void setFids(String[] fids) {
        this.fids = fids;
    }
}
