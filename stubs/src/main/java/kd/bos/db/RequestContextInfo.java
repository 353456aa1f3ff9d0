package kd.bos.db;

/**
 * Stand-in for the platform's request context: the tenant and account that this thread's
 * database calls run for.
 */
public class RequestContextInfo {

    private static final ThreadLocal<RequestContextInfo> CURRENT = new ThreadLocal<>();

    private final String tenantId;

    private final String accountId;

    public RequestContextInfo(String tenantId, String accountId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    /**
     * The context of this thread, or null outside any.
     */
    public static RequestContextInfo get() {
        return CURRENT.get();
    }

    /**
     * Makes this the thread's context until the returned handle is closed, which restores the
     * previous one.
     */
    public AutoCloseable setupThreadRequestContext() {
        RequestContextInfo previous = CURRENT.get();
        CURRENT.set(this);
        return () -> CURRENT.set(previous);
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
