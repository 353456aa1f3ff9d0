/*
 * An immutable code and message for the external API's replies. error is the only way to build
 * one, and it is also used with code 200 for a successful call.
 */
package kd.bos.ha.http.service.api.external.base;

/**
 * 外部接口的返回结果
 */
public class ExternalApiResult {

    private final int code;

    private final String msg;

    private ExternalApiResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static ExternalApiResult error(int code, String msg) {
        return new ExternalApiResult(code, msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
