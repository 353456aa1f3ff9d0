/*
 * Records monitor operations: the exchange overload gathers id, user, time, client address and
 * type into an OpLogEntity, then the entity overload inserts it as one row.
 */
package kd.bos.eye.api.oplog;

import com.sun.net.httpserver.HttpExchange;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Writes the operation log to t_monitor_oplog. A failed write is logged, never thrown.
 */
public class OpLogger {

    private static final Log log = LogFactory.getLog(OpLogger.class);

    public void opLog(OpLogEntity entity) {
        // Any insert failure, including a null opTime in Timestamp.valueOf, is caught here, so the
        // caller's operation goes on.
        try {
            DB.update(DBRoute.of("monitor"), "insert into t_monitor_oplog(fid, fusername, foptime, fclientip, foptype, fopobject, fdescription) values (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{entity.getId(), entity.getUserName(), Timestamp.valueOf(entity.getOpTime()), entity.getClientIp(),
                            entity.getOpType(), entity.getOpObject(), entity.getDescription()});
        } catch (Exception e) {
            log.error("Failed to write the operation log: {}", entity.getDescription(), e);
        }
    }

    /**
     * Logs an operation of the exchange's authenticated user.
     */
    public void opLog(HttpExchange exchange, OpType opType, String opObject, String description) {
        OpLogEntity entity = new OpLogEntity();
        // Generated outside the insert's try, so a genLongId failure does reach the caller.
        entity.setId(DB.genLongId("T_MONITOR_OPLOG"));
        // With no authenticated principal the user name stays null.
        entity.setUserName(exchange.getPrincipal() == null ? null : exchange.getPrincipal().getUsername());
        entity.setOpTime(LocalDateTime.now());
        entity.setClientIp(OpLogUtil.getRemoteHost(exchange));
        entity.setOpType(opType.getTypeDescription());
        entity.setOpObject(opObject);
        entity.setDescription(description);
        opLog(entity);
    }
}
