package kd.bos.dc.utils;

import java.util.Map;

/**
 * Plain stand-in for the management center's API: no management center runs here, so there is
 * never an answer.
 */
public class MCApiUtil {

    public static Object getMCAPIInfo(String path, boolean post, Map<String, String> headers, Map<String, Object> params) {
        return null;
    }
}
