package kd.bos.exception;

/**
 * Stand-in for the platform's unchecked exception with an error code.
 */
public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessage() + ": " + cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
