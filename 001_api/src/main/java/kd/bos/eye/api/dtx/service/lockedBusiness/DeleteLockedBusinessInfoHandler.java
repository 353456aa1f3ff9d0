/*
 * Deletes locked business records. The POST body is parsed into a LockedBusinessSearchParam, which
 * is handed to LockedBusinessDao for deletion. The reply is a JSON map of code, data holding
 * isDeleted, and msg. Success also writes an operation log entry that lists the requested fids.
 */
package kd.bos.eye.api.dtx.service.lockedBusiness;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.api.dtx.dao.lockedBusiness.LockedBusinessDao;
import kd.bos.eye.api.dtx.entity.lockedBusiness.LockedBusinessSearchParam;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.util.JSONUtils;

/**
 * @description：删除指定锁定业务单据
 */
public class DeleteLockedBusinessInfoHandler extends AbstractHttpHandler {
    private static final OpLogger opLogger = OpLogManager.getLogger();

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        LockedBusinessDao lockedBusinessDao = new LockedBusinessDao();
        Map<String, Object> dataMap = new HashMap<>();
        try {
            LockedBusinessSearchParam searchParam = ExchangeVueUtils.parseJsonFromPost(exchange,LockedBusinessSearchParam.class);
            // The returned flag is passed through as isDeleted, whether it is true or false; only
            // an exception changes the reply code.
            boolean deleted = lockedBusinessDao.deleteLockedBusinessInfo(searchParam);
            dataMap.put("isDeleted",deleted);
            response.put("code", 0);
            response.put("data", dataMap);
            response.put("msg", "success");
            // The op log is written only after parsing and deletion both return. A failure at
            // either step skips it. Null fids appear in the log as "null".
            opLogger.opLog(exchange, OpType.EXECUTE, "锁定业务ID监控","删除锁定业务ID数据: " + Arrays.toString(searchParam.getFids()));
        } catch (Exception e) {
            // Any exception, from parsing, the DAO or logging, gives code -1, null data and the
            // exception message in msg.
            response.put("code", -1);
            response.put("data", null);
            response.put("msg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response),exchange);
    }
}
