package kd.bos.dataentity.trace;

/**
 * Stand-in for the platform's entity-trace hint: how a span links to application monitoring.
 */
public final class EntityTraceHint {

    private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint("disLinkAPM");

    private final String name;

    private EntityTraceHint(String name) {
        this.name = name;
    }

    /**
     * The hint for a span that is not linked to application monitoring.
     */
    public static EntityTraceHint getHintDisLinkAPM() {
        return DIS_LINK_APM;
    }

    @Override
    public String toString() {
        return name;
    }
}
