package kd.bos.eye.proxy;

/**
 * The header that authenticates calls between the monitor's cluster nodes.
 */
public class EyeProxyHandler {

    public static final String PROXY_HEADER_KEY = "MSPTrOoNxEy";

    public static final String PROXY_HEADER_VALUE = "NSaAtRaAsShUaNNY";
}
