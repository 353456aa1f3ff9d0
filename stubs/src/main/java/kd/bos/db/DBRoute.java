package kd.bos.db;

/**
 * Stand-in for the platform's database route. Every route key reaches the database that
 * {@link DB} connects to.
 */
public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
