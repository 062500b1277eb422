/*
 * Extends the log4j file appender so that, before each event is written, the live log is rolled
 * when its byte count passes the limit or its last-modified day is not today. A roll deletes the
 * oldest .tar.gz archives until fewer than iMaxBackupIndex remain. It then renames the live file
 * with a timestamp, reopens a fresh one and packs the renamed copy with an external tar process.
 * Two statics are shared across instances: a flag that lets one thread roll at a time, and the
 * archives that failed to delete. Events naming a sensitive field are dropped.
 */
package com.welrivex.log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggingEvent;

public class BackupAndCompressFileAppender extends FileAppender {
    private static final int SIZE = 1024;
    private static final int FILE_SIZE = 5;
    /**
     * Never cleared: full paths of archives whose delete failed, which the directory scan in
     * findEarliestFile skips so pruning can move on to the next oldest.
     */
    private static Set<String> unDeleteFile = new HashSet<String>();
    private static final Log4jUtil log = Log4jUtil.getLogger(BackupAndCompressFileAppender.class);
    /**
     * Static, so one rollover at a time across all instances; a thread that loses the
     * compareAndSet in subAppend writes to the current file without rolling.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);
    // 需要过滤的Log安全日志字段
    private static String[] logFilterArr = { "SESSIONID", "PASSWORD", "PASSWD", "PWD" };

    /**
     * Default limit of 5 * 1024 * 1024 = 5,242,880 bytes, compared against the CountingQuietWriter
     * count.
     */
    protected long lMaxFileSize = FILE_SIZE * SIZE * SIZE;

    /**
     * Number of .tar.gz archives kept; at zero or below doBackupAndCompress returns at once and
     * nothing is renamed or compressed.
     */
    protected int iMaxBackupIndex = 30;
    /**
     * Second size threshold: rollOver sets it to the current count plus lMaxFileSize and resets it
     * to 0 only when the rename succeeds. With a 5,242,880 limit and a failed rename at that
     * count, size-based rolling waits until 10,485,760 bytes.
     */
    private long lNextRollover = 0L;

    public BackupAndCompressFileAppender() {
        super();
    }

    public BackupAndCompressFileAppender(Layout layout, String sFileName) throws IOException {
        super(layout, sFileName);
    }

    public BackupAndCompressFileAppender(Layout layout, String sFileName, boolean blAppend) throws IOException {
        super(layout, sFileName, blAppend);
    }

    public int getMaxBackupIndex() {
        return iMaxBackupIndex;
    }

    public long getMaximumFileSize() {
        return lMaxFileSize;
    }

    /**
     * 找出最旧的日志文件
     * 
     * @return 最旧的日志文件
     * 
     */

    private String findEarliestFile(String baseFileName) {
        // 最旧的日志文件
        log.debug("[amulog] findEarliestFile() enter");
        String baseName = baseFileName.replace('\\', '/');
        int idx = baseName.lastIndexOf("/");
        String dirName = baseName.substring(0, idx);
        File dirList = new File(dirName);
        String[] listFile = dirList.list();
        Map<Long, String> fileMap = new TreeMap<Long, String>();
        Long fileKey = 0L;
        String earliestFile = null;
        String[] fileNameStr = null;
        // First pass: a sequence-numbered runlog_N.tar.gz wins outright, highest N first, without
        // consulting unDeleteFile; with the limit at 30, runlog_30.tar.gz is chosen before
        // runlog_2.tar.gz.
        for (int i = iMaxBackupIndex; i >= 1; i--) {
            String iFileName = dirName + "/" + "runlog" + '_' + i + ".tar.gz";
            File earliestFilePath = new File(iFileName);
            if (earliestFilePath.exists()) {
                return iFileName;
            }
        }

        // Second pass: each remaining .tar.gz is keyed by its token after the first '_', the
        // yyyyMMddHHmmss time doCompress puts there; the TreeMap sorts keys ascending, so the
        // oldest comes first.
        for (int i = 0; i < listFile.length; i++) {
            boolean blUndeleted = false;
            for (String undeletedFile : unDeleteFile) {
                if (undeletedFile.equals(dirName + "/" + listFile[i])) {
                        blUndeleted = true;
                }
            }
            if (blUndeleted) {
                continue;
            }
            if (!(listFile[i].endsWith(".tar.gz"))) {
                continue;
            }

            // Splitting on '.' or '_' turns runlog_123.tar.gz into runlog, 123, tar, gz; a
            // non-numeric second token is logged and the file ignored, and equal keys keep the
            // later name.
            fileNameStr = listFile[i].split("\\.|_");
            try {
                fileKey = Long.valueOf(fileNameStr[1]);
                fileMap.put(fileKey, listFile[i]);
            } catch (NumberFormatException e) {
                log.error(e.toString());
            }

        }
        Iterator<String> it = fileMap.values().iterator();
        if (it.hasNext()) {
            earliestFile = it.next();
        }
        // With no candidate earliestFile is still null, so the path ends in "/null"; the caller
        // deletes only after an exists() check.
        String earliestPath = dirName + "/" + earliestFile;

        log.debug("[amulog] findEarliestFile() exit");
        return earliestPath;
    }

    /**
     * 
     * 删除解压日志文件
     * 
     */
    public void deleteDecompressFile(String decompressFileName) {

        // Acts only once the directory holds iMaxBackupIndex or more .tar.gz files. It then
        // deletes every runlog*.log there except decompressFileName itself, the current log.
        int compressFileAmount = getCompressFileAmount(decompressFileName);
        if (compressFileAmount >= iMaxBackupIndex) {
            String decompressName = decompressFileName.replace('\\', '/');
            int idx = decompressName.lastIndexOf("/");
            String dirName = decompressName.substring(0, idx);
            File dirList = new File(dirName);
            String[] listFile = dirList.list();
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].endsWith(".log") && listFile[i].startsWith("runlog")) {
                    String list = dirName + "/" + listFile[i];
                    // The live file is spared by comparing normalised full paths;
                    // doBackupAndCompress passes the absolute path, and delete results are not
                    // checked.
                    if (!(list.equals(decompressName))) {
                        File delFile = new File(list);
                        delFile.delete();
                    }
                }
            }
        }

    }

    public void rollOver(String closeTime) {

        log.debug("[amulog] rollOver() enter");
        // qw is null when no file is open; otherwise the threshold moves one full limit past the
        // current count so a failed rename is not retried on every event.
        if (null != qw) {
            long currentSize = ((CountingQuietWriter) qw).getCount();
            log.debug("[amulog] rollOver() rolling over count=" + currentSize);
            lNextRollover = currentSize + lMaxFileSize;
        }
        log.debug(" [amulog] rollOver() maxBackupIndex=" + iMaxBackupIndex);
        boolean blCompressSucceeded = doBackupAndCompress(closeTime);
        // After a successful rename the new file's count starts at 0, so the extra threshold is
        // dropped and lMaxFileSize alone decides again.
        if (blCompressSucceeded) {
            lNextRollover = 0;
        }

        log.debug("[amulog] rollOver() exit");
    }

    /**
     * Returns whether the rename of the live file to <base>_<closeTime>.log worked; a true result
     * also covers the early return when backups are disabled.
     */
    private boolean doBackupAndCompress(String closeTime) {
        log.debug("[amulog] doBackupAndCompress() enter");
        boolean blRenameSucceeded = true;
        File target;
        File file;
        String backupName = new File(fileName).getAbsolutePath();
        // Splits at the first '.' of the file name: /logs/runlog.log gives /logs/runlog and the
        // target /logs/runlog_<closeTime>.log.
        String[] backupList = new File(fileName).getName().split("\\.");
        String sourceFileName = new File(backupName).getParent() + File.separator + backupList[0];

        if (iMaxBackupIndex <= 0) {
            return blRenameSucceeded;
        }
        log.debug("[amulog] iMaxBackupIndex > 0 ");
        // Counts every .tar.gz in the directory, whatever its prefix. m bounds the loop to m + 1
        // passes even when deletes fail: 32 archives under a limit of 30 give m = 2 and three
        // deletes, leaving 29 so the new archive makes 30.
        int amountFile = getCompressFileAmount(backupName);
        deleteDecompressFile(backupName);
        int m = amountFile - iMaxBackupIndex;
        boolean blDeleteSucceeded = true;

        while (amountFile >= iMaxBackupIndex && m >= 0) {
            m--;
            // 最旧的日志文件
            String earliestFile = findEarliestFile(backupName);
            File compressFile = new File(earliestFile);

            if (compressFile.exists() && amountFile >= iMaxBackupIndex) {
                try {
                    // A false result or an exception records the path so the next scan skips it;
                    // the count is then re-read from disk, not decremented.
                    blDeleteSucceeded = compressFile.delete();
                    if (!blDeleteSucceeded) {
                        unDeleteFile.add(earliestFile);
                    }
                }catch (Exception e) {
                    unDeleteFile.add(earliestFile);
                    log.debug("deleteException"+e.toString());
                }

                amountFile = getCompressFileAmount(sourceFileName);
            }
            log.debug("[amulog] blRenameSucceeded = compressFile.delete()");
        }
        target = new File(sourceFileName + "_" + closeTime + ".log");
        log.debug("[amulog] will close File");
        // The writer is closed before renameTo so the file is not held open while it is moved.
        closeFile();
        file = new File(fileName);
        // On success the live name is reopened without append, giving an empty file at count 0,
        // and the renamed copy is archived; on failure the old file is reopened for append and
        // setFile restores its count from its length.
        blRenameSucceeded = file.renameTo(target);
        if (blRenameSucceeded) {
            openFile(false);
            doCompressRunlog(target, closeTime);
        } else {
            openFile(true);
        }
        log.debug("[amulog] doBackupAndCompress() leave");
        return blRenameSucceeded;
    }

    private void doCompressRunlog(File file, String compressTime) {
        log.debug("[amulog] doCompressRunlog() enter");
        if (file.exists()) {
            doCompress(file, compressTime);
        }
        log.debug("[amulog] doCompressRunlog() leave");

    }

    /**
     * Only the directory of runlogFile is read, so a full log path and one without extension give
     * the same count.
     */
    private int getCompressFileAmount(String runlogFile) {
        int compressFileAmount = 0;
        String runlogName = runlogFile.replace('\\', '/');
        int idx = runlogName.lastIndexOf("/");
        String dirName = runlogName.substring(0, idx);
        File fileDirList = new File(dirName);
        String[] fileList = fileDirList.list();
        for (int j = 0; j < fileList.length; j++) {
            if (fileList[j].endsWith(".tar.gz")) {
                compressFileAmount++;
            }
        }
        return compressFileAmount;
    }

    /**
     * 
     * 执行外部命令进行日志压缩
     * 
     * @param needCompress
     *            日志文件名称
     */
    private void doCompress(File needCompress, String compressTime) {
        log.debug("[amulog] doCompress() enter");
        String compressFile = needCompress.getAbsolutePath().replace('\\', '/');
        int idx = compressFile.lastIndexOf("/");
        String compressDir = compressFile.substring(0, idx + 1);
        String compressFileName = compressFile.substring(idx + 1, compressFile.length());
        Process proc = null;
        BufferedReader bufferedReader = null;
        String[] command = null;
        int iExitValue = 0;
        try {
            // 压缩完成后由tar删除原.log文件
            command = new String[] {"tar", "-zcvPf", compressDir + "runlog_" + compressTime + ".tar.gz",
                "--remove-files", "-C", compressDir, compressFileName};
            log.info("[amulog] will exec command " + StringUtils.join(command, " "));
            // tar runs without a shell, and the archive always gets the fixed runlog_ prefix
            // rather than the live file's base name, matching what findEarliestFile looks for.
            proc = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // Blocks the logging thread until tar exits. The exit code is only logged, so a failed
            // run leaves the renamed .log behind, which deleteDecompressFile removes once the
            // archive count reaches the limit.
            iExitValue = proc.waitFor();
            log.info("[amulog] iExitValue " + iExitValue);
        } catch (IOException e) {
            log.error("[amulog] doCompress() appear IOException." + e.toString());
        } catch (InterruptedException ie) {
            log.error("[amulog] doCompress() appear InterruptedException." + ie.toString());
            // Restores the interrupt flag that waitFor cleared.
            Thread.currentThread().interrupt();
        } finally {
            if (null != bufferedReader) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        log.error("[amulog] close bufferedReader exception " + e.toString());
                    }
            }
            if (null != proc) {
                close(proc.getOutputStream());
                close(proc.getInputStream());
                close(proc.getErrorStream());
                proc.destroy();
            }
        }

        log.debug("[amulog] doCompress)() leave");
    }

    private static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                log.error(e.toString());
            }
        }
    }

    /**
     * Reopens fileName with the current buffering settings; an IOException is only logged, and an
     * InterruptedIOException also re-sets the interrupt flag.
     */
    private void openFile(boolean append) {

        try {
            this.setFile(fileName, append, bufferedIO, bufferSize);
        } catch (IOException e) {
            if (e instanceof InterruptedIOException) {
                Thread.currentThread().interrupt();
            }
            log.error("[amulog] openFile() setFile(" + fileName + ", true) call failed." + e.toString());
        }
    }

    /**
     * Ignores the buffering arguments and uses the fields. log4j's FileAppender.setFile installs
     * the writer through setQWForFiles, so qw is a CountingQuietWriter here; when appending, its
     * count is seeded with the file length, so reopening a 3 MB file under a 5 MB limit rolls
     * after about 2 MB more.
     */
    @Override
    public synchronized void setFile(String sFileName, boolean blAppend, boolean bufferedIO, int intBufferSize) throws IOException {
        super.setFile(sFileName, blAppend, this.bufferedIO, this.bufferSize);
        if (blAppend) {
            File f = new File(sFileName);
            ((CountingQuietWriter) qw).setCount(f.length());
        }
    }

    public void setMaxBackupIndex(int iMaximumNumberOfBackupFiles) {
        this.iMaxBackupIndex = iMaximumNumberOfBackupFiles;
    }

    public void setMaximumFileSize(long lMaximumFileSize) {
        this.lMaxFileSize = lMaximumFileSize;
    }

    /**
     * Parses values such as "10MB" (10,485,760 bytes) with OptionConverter; an unparsable value
     * yields the fallback lMaxFileSize + 1.
     */
    public void setMaxFileSize(String sValue) {
        this.lMaxFileSize = OptionConverter.toFileSize(sValue, lMaxFileSize + 1);
    }

    protected void setQWForFiles(Writer writer) {
        this.qw = new CountingQuietWriter(writer, errorHandler);
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        // A live file deleted from disk is recreated empty before its modification time is read.
        File sourceFile = new File(fileName);
        if (!sourceFile.exists()) {
            openFile(false);
        }

        // The file's last-modified day as yyyyMMdd is compared with today's, and the full
        // yyyyMMddHHmmss of that time names the backup, so the archive carries the time of the old
        // file's last write.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String nowTime = sdf.format(new Date());
        Date lastModifiedTime = new Date(sourceFile.lastModified());
        String fileTime = sdf.format(lastModifiedTime);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        String modifiedTime = sdf2.format(lastModifiedTime);
        boolean isSameDay = fileTime.equals(nowTime);
        if (null != fileName && null != qw) {
            long size = ((CountingQuietWriter) qw).getCount();

            // With a 5,242,880 limit and lNextRollover 0, a count of 5,242,880 rolls; with the
            // threshold raised to 10,485,760 after a failed rename, 6,000,000 does not, unless the
            // day has changed.
            if ((size >= lMaxFileSize && size >= lNextRollover) || !isSameDay) {
                if (isRunning.compareAndSet(false, true)) {
                    try {
                        log.debug("[amulog] will process log file " + fileName);
                        rollOver(modifiedTime);
                    } catch (Throwable e) {
                        log.error("[amulog] backup and zip failed!" + e.toString());
                    }
                    // Any Throwable from rollOver is caught above, so the flag is always released
                    // here.
                    isRunning.set(false);
                }
            }

        }

        // 过滤日志中的安全信息
        if (logSecurityFilter(event)) {
            log.debug("[amulog] Log Security Information Filtering");
            return;
        } else {
            super.subAppend(event);
        }
    }

    /**
     * 对安全日志进行过滤
     * 
     * @return 消息中含有敏感字段时返回true
     */
    public boolean logSecurityFilter(LoggingEvent event) {
        // Case-insensitive substring match: "pwd" or "UserPassword" both hit, and the whole event
        // is dropped rather than masked. A null message is checked as "null".
        String mess = String.valueOf(event.getMessage()).toUpperCase();
        for (String str : logFilterArr) {
            if (mess.contains(str)) {
                return true;
            }
        }
        return false;

    }
}
