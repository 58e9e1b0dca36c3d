/*
 * Checks which composition messages are forwarded and with which flags.
 */
package jp.welralin.cjkinputbridge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ImeMessagePolicyTest {
    @Test
    void inlineConsumesAllAndAHandledResultLosesItsFlags() {
        // With the first argument true, nothing is forwarded, whatever the flags.
        assertFalse(ImeMessagePolicy.composition(true, 0x1808L, false).forward);
        assertFalse(ImeMessagePolicy.composition(false, 0x1800L, true).forward);

        ImeMessagePolicy.Decision rest = ImeMessagePolicy.composition(false, 0x1801L, true);
        // A handled result has its 0x1800 bits cleared, 0x1801 leaving 0x1, and is forwarded since
        // a bit is left, while 0x1800 alone was kept back.
        assertTrue(rest.forward);
        assertEquals(0x1L, rest.flags);

        ImeMessagePolicy.Decision unhandled = ImeMessagePolicy.composition(false, 0x1800L, false);
        assertTrue(unhandled.forward);
        assertEquals(0x1800L, unhandled.flags);
    }
}
