/*
 * Covers LogUtil's path helpers and its command runner. getCopyPath mirrors a file under
 * TEMPORARY_PATH/query, and removeDir deletes that copy. getWebLogConfigPath reads the Tomcat
 * config from a fixed system folder, so that test runs only when the folder is absent and removes
 * it afterwards. execCmd is checked for exit codes, a bad command and a timeout.
 */
package com.welrivex.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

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

        // For the file /x/run.log, the copy lands at TEMPORARY_PATH/query/x/run.log.
        String copy = LogUtil.getCopyPath(log.getPath(), "run.log", "false");

        assertEquals(LogUtil.TEMPORARY_PATH + "/query" + log.getPath(), copy);
        assertEquals("copied line\n", new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
        // Removes the whole mirrored folder, not just the copied file.
        String copyDir = LogUtil.TEMPORARY_PATH + "/query" + tmp.getRoot().getPath();
        LogUtil.removeDir(copyDir);
        assertFalse(new File(copyDir).exists());
    }

    @Test
    public void distributedWebConfigPathComesFromTheTomcatConfigUpToItsLastLine() throws Exception {
        File config = new File("/opt/webserver/workspaces/common/config");
        // Skips the test when the folder already exists, so that real configuration is never
        // written over or deleted.
        assumeFalse(config.exists());
        try {
            assertTrue(config.mkdirs());
            Files.write(new File(config, "distribute.properties").toPath(), "distribute=1\n".getBytes("UTF-8"));
            // Fields are separated by semicolons: the sixth is the Tomcat directory and the
            // seventh is a comma-separated list of services. svcc is the second service on the
            // last line, which has no trailing newline.
            Files.write(new File(config, "tomcat_config.config").toPath(),
                "1;t1;a;b;c;/srv/tomcat1;svca;d;e\n2;t2;a;b;c;/srv/tomcat2;svcb,svcc;d;e".getBytes("UTF-8"));

            // The path is built as the Tomcat directory, then the service, then
            // /WEB-INF/conf/logconfig.properties.
            assertEquals("/srv/tomcat1/svca/WEB-INF/conf/logconfig.properties", LogUtil.getWebLogConfigPath("svca"));
            assertEquals("/srv/tomcat2/svcc/WEB-INF/conf/logconfig.properties", LogUtil.getWebLogConfigPath("svcc"));
        } finally {
            LogUtil.removeDir(config.getPath());
        }
    }

    @Test
    public void readablePathsAreUsedInPlace() throws Exception {
        String folder = tmp.getRoot().getPath();
        assertEquals(folder, LogUtil.getCopyPath(folder, "run.log", "true"));
        String log = tmp.newFile("run.log").getPath();
        // A readable file comes back as itself, paired with an empty second element.
        assertArrayEquals(new String[] {log, ""}, LogUtil.downLoadNoRightsSolve(log, "false"));
    }

    @Test
    public void execCmdReturnsTheExitCodeOrMinusOne() {
        assertEquals(0, LogUtil.execCmd("true", LogUtil.TIME_OUT, 100));
        assertEquals(1, LogUtil.execCmd("false", LogUtil.TIME_OUT, 100));
        // An empty command gives -1 instead of an exit code.
        assertEquals(-1, LogUtil.execCmd("", LogUtil.TIME_OUT, 100));
        // A timeout of 1, shorter than the 3-second sleep, also gives -1.
        assertEquals(-1, LogUtil.execCmd("sleep 3", 1, 100));
    }
}
