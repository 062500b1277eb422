/*
 * Each test builds the appender by hand in a fresh temporary log folder, logs through one shared
 * logger, and then inspects the folder. It checks which .tar.gz archives exist, what the system
 * tar command unpacks from them, and what is left in runlog.log. Rollover is driven either by a
 * 1KB size limit or by a log backdated one day. tearDown detaches the appender because the logger
 * is shared across tests.
 */
package com.welrivex.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The appender as log4j's configurator sets it up, in a log folder whose path holds a dot.
 */
public class BackupAndCompressFileAppenderTest {

    /**
     * One day in milliseconds, used to backdate the log's modification time.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Logger logger = Logger.getLogger("appender.test");

    private File dir;

    private File log;

    private BackupAndCompressFileAppender appender;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("app-1.0", "logs");
        log = new File(dir, "runlog.log");
    }

    @After
    public void tearDown() {
        // Logger.getLogger returns the same logger in every test, so without this the appenders
        // would pile up and keep writing into earlier tests' folders.
        logger.removeAllAppenders();
    }

    private void open(String maxFileSize, int maxBackupIndex) {
        appender = new BackupAndCompressFileAppender();
        appender.setFile(log.getPath());
        appender.setMaxFileSize(maxFileSize);
        appender.setMaxBackupIndex(maxBackupIndex);
        appender.setLayout(new PatternLayout("%m%n"));
        appender.activateOptions();
        // Keeps the lines away from the root logger's appenders, so only this appender sees them.
        logger.setAdditivity(false);
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
    }

    private String[] archives() {
        return sorted(dir.list(new FilenameFilter() {
            public boolean accept(File folder, String name) {
                return name.endsWith(".tar.gz");
            }
        }));
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private String unpack(String archive) throws Exception {
        File out = tmp.newFile();
        // -O sends the extracted content to standard output, which is redirected into a temp file;
        // this assumes each archive holds one entry.
        new ProcessBuilder("tar", "-xzOf", new File(dir, archive).getPath()).redirectOutput(out).start().waitFor();
        return read(out);
    }

    private void writeOldLog(String text) throws Exception {
        Files.write(log.toPath(), text.getBytes("UTF-8"));
        // A modification time one day back makes the file look like it was written on an earlier
        // day.
        assertTrue(log.setLastModified(System.currentTimeMillis() - DAY_MS));
    }

    @Test
    public void sizeRolloverArchivesTheRolledLinesBesideTheLog() throws Exception {
        // Lines are 48 bytes for i below 10 and 49 bytes after that, about 1460 bytes in all. That
        // passes 1KB once but can't reach 2KB, so exactly one archive is expected.
        open("1KB", 30);
        for (int i = 0; i < 30; i++) {
            logger.info("line " + i + " ----------------------------------------");
        }

        String[] archives = archives();
        assertEquals(1, archives.length);
        assertTrue(archives[0], archives[0].matches("runlog_\\d{14}\\.tar\\.gz"));
        String rolled = unpack(archives[0]);
        assertTrue(rolled.startsWith("line 0 "));
        assertTrue(read(log).startsWith("line " + rolled.split("\n").length + " "));
        // Nothing may be created in the dotted parent folder itself.
        assertArrayEquals(new String[] {"logs"}, dir.getParentFile().list());
        assertArrayEquals(new String[] {"runlog.log", archives[0]}, sorted(dir.list()));
    }

    @Test
    public void fileFromAnEarlierDayRollsOnTheNextLine() throws Exception {
        writeOldLog("yesterday's line\n");
        open("5MB", 30);
        logger.info("today's line");

        String[] archives = archives();
        assertEquals(1, archives.length);
        assertEquals("yesterday's line\n", unpack(archives[0]));
        assertEquals("today's line\n", read(log));
    }

    @Test
    public void rolloverDeletesTheOldestArchivesDownToMaxBackupIndex() throws Exception {
        // Four older archives are created out of order. The rollover adds a fifth with a later
        // stamp, and with a limit of 3 the two that sort first by name must go.
        for (String time : new String[] {"20200104000000", "20200101000000", "20200103000000", "20200102000000"}) {
            assertTrue(new File(dir, "runlog_" + time + ".tar.gz").createNewFile());
        }
        writeOldLog("old line\n");
        // Opened by a relative path, the current log must still not be deleted with the leftovers.
        log = new File(new File("").getAbsoluteFile().toPath().relativize(log.toPath()).toString());
        open("5MB", 3);
        logger.info("new line");

        String[] archives = archives();
        assertEquals(3, archives.length);
        assertEquals("runlog_20200103000000.tar.gz", archives[0]);
        assertEquals("runlog_20200104000000.tar.gz", archives[1]);
        // The newest archive sorts last and holds the rolled file.
        assertEquals("old line\n", unpack(archives[2]));
    }

    @Test
    public void linesWithSensitiveWordsAreNotWritten() throws Exception {
        open("5MB", 30);
        logger.info("login ok");
        logger.info("user=a PassWord=secret");
        // The null message still produces a line, an empty one, as the expected text shows.
        logger.info(null);
        logger.info("logout");

        // The mixed-case PassWord line is dropped entirely, while the lines around it are kept.
        assertEquals("login ok\n\nlogout\n", read(log));
    }
}
