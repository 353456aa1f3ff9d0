/*
 * Backs the monitor's Basic login: checkUser compares the stored password and counts each failure
 * in the shared session cache, isForbidden and isLocked turn that count and the locked flag into a
 * refusal, and checkPermission grants paths.
 */
package kd.bos.eye.auth;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import kd.bos.cache.DistributeSessionableCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Checks the monitor's users (t_monitor_user) and their permissions (t_monitor_user_perm). The
 * user named by monitor.user is the admin.
 */
public class EyeAuther {

    private static final DBRoute ROUTE = DBRoute.of("monitor");

    /**
     * isForbidden blocks at five or more counted failures.
     */
    private static final int MAX_ERROR_TIMES = 5;

    private static final int FORBIDDEN_SECONDS = 30 * 60;

    private static final int PASSWORD_VALID_DAYS = 90;

    /**
     * True when the password matches the user's row; a mismatch counts as one login error.
     */
    public static boolean checkUser(String user, String pwd) {
        String stored = DB.query(ROUTE, "select fpassword from t_monitor_user where fusername = ?", new Object[]{user},
                rs -> rs.next() ? rs.getString(1) : null);
        // An unknown user has no stored password, so it always counts as a failure.
        if (stored != null && stored.equals(pwd)) {
            return true;
        }
        DistributeSessionableCache cache = SessionStore.get().getCache();
        String key = forbiddenKey(user);
        String errorTimes = (String) cache.get(key, user);
        // E.g. counts of none, 1 and 2 become 1, 2 and 3; each put restarts the 1800-second
        // timeout.
        cache.put(key, user, String.valueOf(errorTimes == null ? 1 : Integer.parseInt(errorTimes) + 1), FORBIDDEN_SECONDS);
        return false;
    }

    public static boolean isForbidden(String user) {
        String errorTimes = (String) SessionStore.get().getCache().get(forbiddenKey(user), user);
        return errorTimes != null && Integer.parseInt(errorTimes) >= MAX_ERROR_TIMES;
    }

    public static boolean isLocked(String user) {
        Boolean locked = DB.query(ROUTE, "select flocked from t_monitor_user where fusername = ?", new Object[]{user},
                rs -> rs.next() && rs.getBoolean(1));
        // A missing row reads as unlocked, yet the cached error count can still lock that name.
        return locked || isForbidden(user);
    }

    public static boolean isExpirePassword(String user) {
        Timestamp pwdTime = DB.query(ROUTE, "select fpwdtime from t_monitor_user where fusername = ?", new Object[]{user},
                rs -> rs.next() ? rs.getTimestamp(1) : null);
        // True only when set more than 90 days ago; a null fpwdtime never expires.
        return pwdTime != null && pwdTime.toLocalDateTime().isBefore(LocalDateTime.now().minusDays(PASSWORD_VALID_DAYS));
    }

    public static boolean checkPermission(String user, String path) {
        // The user named by the monitor.user property passes every path without a lookup; when the
        // property is unset, nobody matches here.
        if (user.equals(System.getProperty("monitor.user"))) {
            return true;
        }
        return DB.query(ROUTE, "select 1 from t_monitor_user_perm where fusername = ? and fpath = ?", new Object[]{user, path},
                rs -> rs.next());
    }

    private static String forbiddenKey(String user) {
        return "monitor-forbidden-account-" + user;
    }
}
