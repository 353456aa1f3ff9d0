package kd.bos.dataentity.exception;

/**
 * Stand-in for the platform's ORM runtime error, unchecked; the message starts with the code.
 */
public class OrmException extends RuntimeException {

    public OrmException(String code, String message) {
        super(code + ": " + message);
    }
}
