package kd.bos.exception;

/**
 * Stand-in for the platform's error codes.
 */
public class BosErrorCode {

    public static final ErrorCode paramError = new ErrorCode("bos.paramError", "parameter error");
}
