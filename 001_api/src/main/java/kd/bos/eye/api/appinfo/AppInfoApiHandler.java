package kd.bos.eye.api.appinfo;

import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;

/**
 * Application information API; holds the operation logger that the external APIs share.
 */
public class AppInfoApiHandler {

    public static final OpLogger opLogger = OpLogManager.getLogger();
}
