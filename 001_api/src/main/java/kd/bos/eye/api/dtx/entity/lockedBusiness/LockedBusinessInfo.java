/*
 * One locked business row as LockedBusinessDao reads it: fid, transaction id, business and lock
 * time, all held as strings.
 */
package kd.bos.eye.api.dtx.entity.lockedBusiness;

/**
 * @description：锁定的业务单据
 */
public class LockedBusinessInfo {

    private String fid;

    private String xid;

    private String business;

    /**
     * The text from getString on flocktime, so its form depends on the database driver.
     */
    private String lockTime;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getLockTime() {
        return lockTime;
    }

    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }
}
