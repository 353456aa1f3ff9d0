package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/**
 * Stand-in for the platform's multi-language strings: the given text, formatted with the args.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
