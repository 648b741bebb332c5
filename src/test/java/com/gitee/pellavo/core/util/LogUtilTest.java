/*
 * Tests LogUtil's error formatting and recording. @EnableLogRecord sets the static basePackage,
 * which buildErrInfo uses to pick stack frames from business code. Tests change the field, so it
 * is restored after each one.
 */
package com.gitee.pellavo.core.util;

import com.gitee.pellavo.common.YuToolServiceException;
import com.gitee.pellavo.core.annotation.EnableLogRecord;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;

import static org.junit.jupiter.api.Assertions.*;

class LogUtilTest {

    @Configuration
    @EnableLogRecord(basePackage = "com.gitee.pellavo.core.util")
    static class LogConfig {
    }

    private final String saved = LogUtil.basePackage;

    @AfterEach
    void restore() {
        LogUtil.basePackage = saved;
    }

    /**
     * A separate method, so the stack trace has a named frame from this class to find.
     */
    private static void failHere() {
        throw new IllegalStateException("broken");
    }

    @Test
    void errInfoNamesBusinessFrames() {
        new AnnotationConfigApplicationContext(LogConfig.class).close();
        assertEquals("com.gitee.pellavo.core.util", LogUtil.basePackage);
        IllegalStateException e = assertThrows(IllegalStateException.class, LogUtilTest::failHere);
        String info = LogUtil.buildErrInfo(e);
        assertTrue(info.startsWith("record log info:【broken】. Caused by:"), info);
        // Matching frames are joined with arrows, and each one shows Class.method and the line
        // number.
        assertTrue(info.matches(".*【LogUtilTest\\.failHere: \\d+ 行】->【LogUtilTest\\..*"), info);
    }

    @Test
    void errInfoWithoutBusinessFramesOrBasePackage() {
        NumberFormatException e = assertThrows(NumberFormatException.class, () -> Integer.parseInt("x"));
        LogUtil.basePackage = "com.example.business";
        // When no frame falls under basePackage, only the message is kept and there is no Caused
        // by part.
        assertEquals("record log info：【For input string: \"x\"】", LogUtil.buildErrInfo(e));
        LogUtil.basePackage = null;
        // A null basePackage makes buildErrInfo throw instead of formatting.
        assertThrows(YuToolServiceException.class, () -> LogUtil.buildErrInfo(e));
    }

    @Test
    void recordErrWritesTheErrInfo() throws Exception {
        LogUtil.basePackage = "com.gitee.pellavo.core.util";
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output is captured from System.err; the checks below rely on the error text reaching it.
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            LogUtil.recordErr(new IllegalStateException("now"));
            LogUtil.recordErrSync(new IllegalStateException("later"));
            // Waits for the second message for up to 50 polls of 100 ms, about five seconds, so
            // output that arrives after the call returns is still seen.
            for (int i = 0; i < 50 && !captured.toString("UTF-8").contains("【later】"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally so a failed check cannot leave the stream redirected.
            System.setErr(err);
        }
        String out = captured.toString("UTF-8");
        assertTrue(out.contains("record log info:【now】") && out.contains("LogUtilTest.recordErrWritesTheErrInfo"), out);
        assertTrue(out.contains("record log info:【later】"), out);
    }
}
