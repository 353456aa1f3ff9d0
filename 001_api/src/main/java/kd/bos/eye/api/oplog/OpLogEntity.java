/*
 * Holds one operation-log entry, which OpLogger fills from an HTTP exchange and inserts column by
 * column.
 */
package kd.bos.eye.api.oplog;

import java.time.LocalDateTime;

/**
 * One row of the operation log, t_monitor_oplog.
 */
public class OpLogEntity {

    /**
     * Taken from DB.genLongId in OpLogger, not assigned by the database.
     */
    private long id;

    /**
     * Null when the exchange has no authenticated principal.
     */
    private String userName;

    /**
     * Must be set before the insert: Timestamp.valueOf throws on null.
     */
    private LocalDateTime opTime;

    private String clientIp;

    /**
     * Holds an OpType's description text, not the enum name.
     */
    private String opType;

    private String opObject;

    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public LocalDateTime getOpTime() {
        return opTime;
    }

    public void setOpTime(LocalDateTime opTime) {
        this.opTime = opTime;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getOpObject() {
        return opObject;
    }

    public void setOpObject(String opObject) {
        this.opObject = opObject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
