package kd.bos.armor.core.util;

/**
 * Stand-in for the flow-control library's string helper.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
