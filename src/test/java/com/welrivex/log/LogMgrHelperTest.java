/*
 * Runs LogMgrHelper.init as a host process would. user.dir is pointed at a temporary folder, which
 * either holds conf/logconfig.properties or is empty. The tests check the root level, which file
 * the lines land in, and which loggers are pinned. log4j is reset before and after each test, and
 * the log folder under HOST_RUNLOGPATH is removed afterwards.
 */
package com.welrivex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A host process's init, with its config under the working directory or without one.
 */
public class LogMgrHelperTest {

    /**
     * Logs for the "logmgrtest" application go here, inside a module subfolder.
     */
    private static final String APP_DIR = LogUtil.HOST_RUNLOGPATH + "logmgrtest";

    @Rule
    public TemporaryFolder work = new TemporaryFolder();

    private String userDir;

    @Before
    public void setUp() {
        // Drops appenders and levels left by earlier tests, so init starts from an empty
        // configuration.
        LogManager.resetConfiguration();
        userDir = System.getProperty("user.dir");
        // init looks for its config relative to user.dir, so this decides whether a config is
        // found.
        System.setProperty("user.dir", work.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // Restores the real working directory so later tests resolve paths as before.
        System.setProperty("user.dir", userDir);
        LogManager.resetConfiguration();
        LogUtil.removeDir(APP_DIR);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void initReadsTheHostConfigAndPinsSensitiveLoggersToInfo() throws Exception {
        File conf = new File(work.newFolder("conf"), "logconfig.properties");
        // LogLevel sets the root level, and FileName gives the log file's base name, here
        // worker.log.
        Files.write(conf.toPath(), "LogLevel=debug\nFileName=worker\n".getBytes("UTF-8"));

        LogMgrHelper.getInstance().init("logmgrtest", "module");
        Log4jUtil.getLogger(LogMgrHelperTest.class).debug("host debug line");

        assertTrue(read(APP_DIR + "/module/worker.log").contains("host debug line"));
        assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
        // These loggers stay at INFO even though the root is at DEBUG.
        String[] pinned = {"httpclient.wire.header", "httpclient.wire.content",
            "org.springframework.security.access.intercept.AbstractSecurityInterceptor",
            "org.springframework.security.web.authentication.AnonymousAuthenticationFilter",
            "org.springframework.security.web.context.HttpSessionSecurityContextRepository"};
        for (String name : pinned) {
            assertEquals(name, Level.INFO, Logger.getLogger(name).getLevel());
        }
    }

    @Test
    public void initWithoutConfigUsesTheDefaults() throws Exception {
        LogMgrHelper.getInstance().init("logmgrtest", "module");
        Log4jUtil.getLogger(LogMgrHelperTest.class).error("host error line");

        // Without a config, the root level is ERROR and lines go to runlog.log.
        assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
        assertTrue(read(APP_DIR + "/module/runlog.log").contains("host error line"));
    }
}
