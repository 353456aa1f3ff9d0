package kd.bos.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Stand-in for the platform's JSON helper, over Jackson.
 */
public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final ObjectMapper LENIENT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return cast(json, type, false);
    }

    /**
     * Reads json as type; ignoreUnknown skips properties that type does not have.
     */
    public static <T> T cast(String json, Class<T> type, boolean ignoreUnknown) throws IOException {
        return (ignoreUnknown ? LENIENT_MAPPER : MAPPER).readValue(json, type);
    }
}
