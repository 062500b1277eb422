package com.welrivex.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The copy jobs through the installed sudo copy script, and the command runner beneath them.
 */
public class LogUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getCopyPathCopiesAFileWithoutExecuteBitAndRemoveDirDeletesTheCopy() throws Exception {
        File log = tmp.newFile("run.log");
        Files.write(log.toPath(), "copied line\n".getBytes("UTF-8"));

        String copy = LogUtil.getCopyPath(log.getPath(), "run.log", "false");

        assertEquals(LogUtil.TEMPORARY_PATH + "/query" + log.getPath(), copy);
        assertEquals("copied line\n", new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
        String copyDir = LogUtil.TEMPORARY_PATH + "/query" + tmp.getRoot().getPath();
        LogUtil.removeDir(copyDir);
        assertFalse(new File(copyDir).exists());
    }

    @Test
    public void readablePathsAreUsedInPlace() throws Exception {
        String folder = tmp.getRoot().getPath();
        assertEquals(folder, LogUtil.getCopyPath(folder, "run.log", "true"));
        String log = tmp.newFile("run.log").getPath();
        assertArrayEquals(new String[] {log, ""}, LogUtil.downLoadNoRightsSolve(log, "false"));
    }

    @Test
    public void execCmdReturnsTheExitCodeOrMinusOne() {
        assertEquals(0, LogUtil.execCmd("true", LogUtil.TIME_OUT, 100));
        assertEquals(1, LogUtil.execCmd("false", LogUtil.TIME_OUT, 100));
        assertEquals(-1, LogUtil.execCmd("", LogUtil.TIME_OUT, 100));
        assertEquals(-1, LogUtil.execCmd("sleep 3", 1, 100));
    }
}
