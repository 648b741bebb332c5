/*
 * Checks DataRes result codes and the YuToolServiceException guard helpers: success and data
 * results carry code 200, failures carry 500 or a given code, and checkResSuc accepts 200 but
 * rejects a custom code.
 */
package com.gitee.pellavo.common;

import com.gitee.pellavo.common.pojo.DataRes;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DataResTest {

    @Test
    void resultsCarryTheirCodes() {
        assertEquals("200", DataRes.success().getCode());
        DataRes<String> data = DataRes.data("value");
        assertEquals("200", data.getCode());
        assertEquals("value", data.getData());
        assertTrue(DataRes.checkResSuc(data));
        assertEquals("500", DataRes.fail("bad").getCode());
        assertEquals("bad", DataRes.fail("bad").getMsg());
        DataRes<Object> custom = DataRes.fail("40004", "sub msg");
        assertEquals("40004", custom.getCode());
        assertFalse(DataRes.checkResSuc(custom));
    }

    @Test
    void checkResThrowByThrowsOnFailureOnly() {
        // A successful result passes without throwing, so the message is never used.
        DataRes.checkResThrowBy(DataRes.success("ok"), "never");
        YuToolServiceException e = assertThrows(YuToolServiceException.class,
                () -> DataRes.checkResThrowBy(DataRes.fail(), "service down"));
        assertEquals("service down", e.getMessage());
        // Without a message, a failed result still makes the check throw.
        assertThrows(YuToolServiceException.class, () -> DataRes.checkResThrowBy(DataRes.fail("x")));
    }

    @Test
    void throwByNullRejectsEmptyValues() {
        // Blank strings and empty collections count as empty just like null, while 0 and a
        // one-element list pass.
        assertThrows(YuToolServiceException.class, () -> YuToolServiceException.throwByNull(null, "m"));
        assertThrows(YuToolServiceException.class, () -> YuToolServiceException.throwByNull("  ", "m"));
        assertThrows(YuToolServiceException.class,
                () -> YuToolServiceException.throwByNull(Collections.emptyList(), "m"));
        YuToolServiceException.throwByNull("v", "m");
        YuToolServiceException.throwByNull(Collections.singletonList(1), "m");
        YuToolServiceException.throwByNull(0, "m");
        // throwBy throws with the given message when its condition is true and does nothing when
        // it is false.
        assertEquals("m", assertThrows(YuToolServiceException.class,
                () -> YuToolServiceException.throwBy(true, "m")).getMessage());
        YuToolServiceException.throwBy(false, "m");
    }
}
