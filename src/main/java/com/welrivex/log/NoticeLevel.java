package com.welrivex.log;

import org.apache.log4j.Level;

/**
 * 类NoticeLeval.
 * <p>
 * <br>
 */
public class NoticeLevel extends Level {

    private static final long serialVersionUID = 123456L;

    /**
     * @param level
     *            log4j的日志优先级
     * @param levelStr
     *            优先级描述字符串
     * @param syslogEquivalent
     *            syslog中的优先级对应关系
     */
    public NoticeLevel(final int level, final String levelStr, final int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }

}
