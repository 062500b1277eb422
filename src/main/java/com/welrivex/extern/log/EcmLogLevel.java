/*
 * Holds one shared NOTICE log4j level, built through NoticeLevel from ERROR's integer rank, the
 * name NOTICE and 128.
 */
package com.welrivex.extern.log;

import com.welrivex.log.NoticeLevel;

import org.apache.log4j.Level;

/**
 * Log Level扩展类
 * 
 */
public final class EcmLogLevel {
    /**
     * Log Level：NOTICE
     */
    public static final Level NOTICE_LEVEL = new NoticeLevel(Level.ERROR_INT, "NOTICE", 128);

    private EcmLogLevel() {
    }
}
