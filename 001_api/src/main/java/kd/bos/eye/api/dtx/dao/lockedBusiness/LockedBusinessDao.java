/*
 * Reads and deletes rows of t_dtx_locked_business, building an IN list with one bound placeholder
 * per fid. Reads map each row, ordered by lock time, into a LockedBusinessInfo.
 */
package kd.bos.eye.api.dtx.dao.lockedBusiness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.eye.api.dtx.entity.lockedBusiness.LockedBusinessInfo;
import kd.bos.eye.api.dtx.entity.lockedBusiness.LockedBusinessSearchParam;

/**
 * @description：读取和删除 t_dtx_locked_business 中锁定的业务单据
 */
public class LockedBusinessDao {

    private static final DBRoute ROUTE = DBRoute.of("dtx");

    /**
     * Every locked business, or only those of the fids when fids are given.
     */
    public List<LockedBusinessInfo> getLockedBusinessInfo(LockedBusinessSearchParam param) {
        // A null param, null fids or an empty array all mean no filter, and the empty array then
        // doubles as the empty parameter list.
        String[] fids = param == null || param.getFids() == null ? new String[0] : param.getFids();
        // E.g. three fids give where fid in (?, ?, ?) ahead of the order by.
        String sql = "select fid, fxid, fbusiness, flocktime from t_dtx_locked_business"
                + (fids.length == 0 ? "" : " where fid in (" + placeholders(fids.length) + ")") + " order by flocktime";
        return DB.query(ROUTE, sql, fids, rs -> {
            List<LockedBusinessInfo> infos = new ArrayList<>();
            while (rs.next()) {
                LockedBusinessInfo info = new LockedBusinessInfo();
                info.setFid(rs.getString(1));
                info.setXid(rs.getString(2));
                info.setBusiness(rs.getString(3));
                info.setLockTime(rs.getString(4));
                infos.add(info);
            }
            return infos;
        });
    }

    /**
     * Deletes the locked business of the fids; true when a row went.
     */
    public boolean deleteLockedBusinessInfo(LockedBusinessSearchParam param) {
        String[] fids = param.getFids();
        // Unlike the read, no fids deletes nothing and returns false rather than clearing the
        // table; a null param throws NullPointerException one line earlier.
        if (fids == null || fids.length == 0) {
            return false;
        }
        return DB.update(ROUTE, "delete from t_dtx_locked_business where fid in (" + placeholders(fids.length) + ")", fids) > 0;
    }

    /**
     * Joins count question marks with a comma and space, e.g. 2 gives ?, ?.
     */
    private static String placeholders(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }
}
