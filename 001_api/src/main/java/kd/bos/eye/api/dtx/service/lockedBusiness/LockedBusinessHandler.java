/*
 * Lists locked business records. The POST body is parsed into a LockedBusinessSearchParam and
 * LockedBusinessDao is asked for the matching LockedBusinessInfo entries. The list goes back under
 * data.lockedBusinessInfos with code 0 and msg success. Each successful read is also recorded as
 * an OPEN operation log entry.
 */
package kd.bos.eye.api.dtx.service.lockedBusiness;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.dtx.dao.lockedBusiness.LockedBusinessDao;
import kd.bos.eye.api.dtx.entity.lockedBusiness.LockedBusinessInfo;
import kd.bos.eye.api.dtx.entity.lockedBusiness.LockedBusinessSearchParam;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.util.JSONUtils;

/**
 * @description：读取锁定的业务单据
 */
public class LockedBusinessHandler extends AbstractHttpHandler {
    private static final OpLogger opLogger = OpLogManager.getLogger();
    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(4);
        Map<String, Object> dataMap = new HashMap<>();
        LockedBusinessDao lockedBusinessDao = new LockedBusinessDao();
        try {
            LockedBusinessSearchParam searchParam = ExchangeVueUtils.parseJsonFromPost(exchange,LockedBusinessSearchParam.class);
            // The DAO result is placed as-is under lockedBusinessInfos; the handler does no
            // filtering or paging of its own.
            List<LockedBusinessInfo> lockedBusinessInfos = lockedBusinessDao.getLockedBusinessInfo(searchParam);
            dataMap.put("lockedBusinessInfos",lockedBusinessInfos);
            response.put("code", 0);
            response.put("data", dataMap);
            response.put("msg", "success");
            // Logged only when parsing and the query succeed, so a failed request leaves no OPEN
            // entry.
            opLogger.opLog(exchange, OpType.OPEN, "调用参数监控", "查看调用参数");
        } catch (Exception e) {
            // Any exception from parsing, the query or logging gives code -1, null data and the
            // exception message. The JSON reply is written either way.
            response.put("code", -1);
            response.put("data", null);
            response.put("msg", e.getMessage());
        }
        writeJson(JSONUtils.toString(response),exchange);
    }
}
