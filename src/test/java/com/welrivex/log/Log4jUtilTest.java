/*
 * Log4jUtil's logger wraps a plain log4j logger of the same name. The test shows that CR and LF
 * characters are removed, with nothing put in their place, before the message reaches an appender.
 */
package com.welrivex.log;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class Log4jUtilTest {

    @Test
    public void lineFeedsAndCarriageReturnsAreStrippedBeforeTheAppender() {
        StringWriter out = new StringWriter();
        Logger target = Logger.getLogger("forging.test");
        target.setLevel(Level.INFO);
        target.addAppender(new WriterAppender(new PatternLayout("%m|"), out));

        Log4jUtil.getLogger("forging.test").info("user=a\n[ERROR] forged line");
        Log4jUtil.getLogger("forging.test").info("user=b\r[ERROR] forged line");
        Log4jUtil.getLogger("forging.test").error("query failed", "select 1\r\n[ERROR] forged line");

        // With the "%m|" layout, each segment is one event. So the two-argument error logs the
        // message and then "SQL << " plus the query as two separate events.
        assertEquals("user=a[ERROR] forged line|user=b[ERROR] forged line|query failed|SQL << select 1[ERROR] forged line|",
            out.toString());
    }
}
