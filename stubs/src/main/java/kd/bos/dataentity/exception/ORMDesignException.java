package kd.bos.dataentity.exception;

/**
 * Stand-in for the platform's error for an entity that differs from its table design, unchecked; the message starts with the code.
 */
public class ORMDesignException extends RuntimeException {

    public ORMDesignException(String code, String message) {
        super(code + ": " + message);
    }
}
