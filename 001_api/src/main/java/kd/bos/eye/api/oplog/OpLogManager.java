package kd.bos.eye.api.oplog;

/**
 * Hands out the monitor's operation logger.
 */
public class OpLogManager {

    private static final OpLogger LOGGER = new OpLogger();

    public static OpLogger getLogger() {
        return LOGGER;
    }
}
