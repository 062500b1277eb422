/*
 * Runs LogLevelChanger against the root logger, which setUp first resets to WARN. Each test then
 * checks what a level name changes.
 */
package com.welrivex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

public class LogLevelChangerTest {

    private final LogLevelChanger changer = LogLevelChanger.getInstance();

    @Before
    public void setUp() {
        // A known starting level lets a refused change be told apart from a level that happens to
        // be set already.
        Logger.getRootLogger().setLevel(Level.WARN);
    }

    @Test
    public void defaultAppliesTheConfiguredLevel() {
        // DEFAULT resolves to the level LogMgrHelper has configured.
        assertTrue(changer.changeLogLevel("DEFAULT"));
        assertEquals(changer.getDefaultLogLevel(), Logger.getRootLogger().getLevel());
        assertEquals(Level.toLevel(LogMgrHelper.getInstance().getDefaultLogLevel()), Logger.getRootLogger().getLevel());
    }

    @Test
    public void unknownLevelChangesNothing() {
        // A name that is not a log4j level is refused, and the root stays at WARN.
        assertFalse(changer.changeLogLevel("verbose"));
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
    }

    @Test
    public void debugPinsTheWireLoggersToInfo() {
        // Lower case is accepted. Even with the root at DEBUG, the two wire loggers are set to
        // INFO.
        assertTrue(changer.changeLogLevel("debug"));
        assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
        assertEquals(Level.INFO, Logger.getLogger("httpclient.wire.header").getLevel());
        assertEquals(Level.INFO, Logger.getLogger("httpclient.wire.content").getLevel());
    }
}
