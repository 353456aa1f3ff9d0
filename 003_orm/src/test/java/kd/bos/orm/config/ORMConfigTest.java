/*
 * Checks that three ORMConfig settings give their defaults when unset and follow the system
 * properties once set.
 */
package kd.bos.orm.config;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ORMConfigTest {

    /**
     * Removing the properties after each test restores the defaults for the next one.
     */
    @After
    public void clearProperties() {
        System.clearProperty("orm.opt.innerjoin.in.size");
        System.clearProperty("orm.enable.log.record");
        System.clearProperty("orm.escape.chars");
    }

    @Test
    public void gettersReadTheDefaultOrTheSystemProperty() {
        assertEquals(500, ORMConfig.INNER_JOIN_IN_SIZE.getInt());
        assertFalse(ORMConfig.LOG_RECORD.getBoolean());
        assertEquals("", ORMConfig.ESCAPE_CHARS.getString());

        // These are set after the first reads, so the later asserts pass only if the getters read
        // the property again on each call.
        System.setProperty("orm.opt.innerjoin.in.size", "20");
        System.setProperty("orm.enable.log.record", "true");
        System.setProperty("orm.escape.chars", "_%");
        assertEquals(20, ORMConfig.INNER_JOIN_IN_SIZE.getInt());
        assertTrue(ORMConfig.LOG_RECORD.getBoolean());
        assertEquals("_%", ORMConfig.ESCAPE_CHARS.getString());
    }
}
