package kd.bos.bundle;

import java.text.MessageFormat;

/**
 * Stand-in for the platform's resource bundles: the given text, formatted with the args.
 */
public class BosRes {

    public static String get(String project, String key, String text, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
