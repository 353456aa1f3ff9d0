package kd.bos.db;

/**
 * Stand-in for the platform's request context: the account that this thread's database calls
 * run for (each account has its own URL, so the tenant is not kept).
 */
public class RequestContextInfo {

    private static final ThreadLocal<RequestContextInfo> CURRENT = new ThreadLocal<>();

    private final String accountId;

    public RequestContextInfo(String tenantId, String accountId) {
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

    public String getAccountId() {
        return accountId;
    }
}
