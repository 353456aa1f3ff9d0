package kd.bos.dataentity.resource;

import kd.bos.bundle.BosRes;

/**
 * Stand-in for the platform's multi-language strings: the given text, formatted with the args.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return BosRes.get(project, key, text, args);
    }
}
