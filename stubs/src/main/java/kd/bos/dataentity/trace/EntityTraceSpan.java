package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Stand-in for the platform's entity-trace span: it keeps its tags and exception and logs them
 * when closed.
 */
public class EntityTraceSpan implements AutoCloseable {

    private static final Log log = LogFactory.getLog(EntityTraceSpan.class);

    private final String name;

    private final Map<String, Object> tags = new LinkedHashMap<>();

    private Throwable exception;

    EntityTraceSpan(String name) {
        this.name = name;
    }

    public void addLocaleTag(String key, Object value) {
        tags.put(key, value);
    }

    /**
     * Records the exception on the span; the caller throws it.
     */
    public void throwException(Throwable e) {
        exception = e;
    }

    @Override
    public void close() {
        if (exception == null) {
            log.info("span {} {}", name, tags);
        } else {
            log.error("span {} {}", name, tags, exception);
        }
    }
}
