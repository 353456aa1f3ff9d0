/*
 * Holds the JSON reply that the monitor's pages get back: a numeric code, a message, and a payload
 * of any type T, each set and read through a plain accessor.
 */
package kd.bos.eye.util;

/**
 * Reply of the monitor's pages: code, msg and data.
 */
public class ApiResponse<T> {

    private int code;

    private String msg;

    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
