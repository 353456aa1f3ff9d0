package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the platform's encryption of passwords in transit: Base64.
 */
public class Encrypters {

    public static String decode(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
