package kd.bos.government.metadata.db;

/**
 * Stand-in for the governance database check: a database is configured when db.url is set.
 */
public class DBHelper {

    public static boolean dbIsConfigured() {
        return System.getProperty("db.url") != null;
    }
}
