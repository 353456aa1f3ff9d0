package kd.bos.dataentity.trace;

/**
 * Stand-in for the platform's entity tracer.
 */
public class EntityTracer {

    public static EntityTraceSpan create(String type, String method, EntityTraceHint hint) {
        return new EntityTraceSpan(type + "." + method + " [" + hint + "]");
    }
}
