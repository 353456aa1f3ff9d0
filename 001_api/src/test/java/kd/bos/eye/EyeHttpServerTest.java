package kd.bos.eye;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The start: the handlers are served behind Basic auth.
 */
public class EyeHttpServerTest extends EyeTestSupport {

    @Test
    public void adminReachesHandlerAndWrongPasswordIsRefused() throws Exception {
        assertEquals(0, call("lockedBusiness", "{}").getIntValue("code"));
        assertEquals(401, open("lockedBusiness", "{}", ADMIN, "wrong").getResponseCode());
    }
}
