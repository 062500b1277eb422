/*
 * Switches the log4j root logger level at runtime from a case-insensitive name and reports it back
 * in the same spellings. Every call goes through the repository reached via a Log4jUtil logger;
 * the singleton keeps no state beyond its instance. DEFAULT resolves through the level string
 * LogMgrHelper returns, with ERROR as fallback, and Debug also pins a few HTTP wire and Spring
 * Security loggers at INFO.
 */
package com.welrivex.log;

import org.apache.log4j.Level;

/**
 * 本类用于动态设置log级别
 * 
 */
public final class LogLevelChanger {

    /** LOG_LOGGER */
    private static final Log4jUtil logger = Log4jUtil.getLogger(LogLevelChanger.class);

    /** 字符串,日志级别：DEBUG */
    private static final String LOGLEVEL_DEBUG = "Debug";

    /** 字符串,日志级别：INFO */
    private static final String LOGLEVEL_INFO = "Info";

    /** 字符串,日志级别：WARN */
    private static final String LOGLEVEL_WARN = "Warn";

    /** 字符串,日志级别：ERROR */
    private static final String LOGLEVEL_ERROR = "Error";

    /** 字符串,日志级别：默认 */
    private static final String LOGLEVEL_DEFAULT = "DEFAULT";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LogLevelChanger instance;

    private LogLevelChanger() {

    }

    /**
     * 获取单例
     */
    public static synchronized LogLevelChanger getInstance() {
        if (null == instance) {
            instance = new LogLevelChanger();
        }
        return instance;
    }

    /**
     * 改变日志级别
     * 
     * @param strLevel
     *            要改变的日志级别
     */
    public boolean changeLogLevel(String strLevel) {
        logger.debug("[amulog] changeLogLevel() enter : strLevel " + strLevel);
        // Null or blank input changes nothing and returns false; other input is matched untrimmed,
        // so " info " is rejected as unknown.
        if (null == strLevel || "".equals(strLevel.trim())) {
            logger.warn("[amulog] changeLogLevel() strLevel is empty");
            return false;
        }

        boolean blValidChange = true;
        // Those named loggers get their own INFO level, so root DEBUG does not reach them; no
        // other branch resets them, so they stay at INFO after later changes.
        if (LOGLEVEL_DEBUG.equalsIgnoreCase(strLevel)) {
            logger.getLoggerRepository().getRootLogger().setLevel(Level.DEBUG);
            logger.debug("[websvrlog-i]httpclient.wire.header&httpclient.wire.content change to info for security reason!");
            logger.getLoggerRepository().getLogger("httpclient.wire.header").setLevel(Level.INFO);
            logger.getLoggerRepository().getLogger("httpclient.wire.content").setLevel(Level.INFO);
            logger.getLoggerRepository().getLogger("org.springframework.security.access.intercept.AbstractSecurityInterceptor").setLevel(Level.INFO);
            logger.getLoggerRepository().getLogger("org.springframework.security.web.authentication.AnonymousAuthenticationFilter").setLevel(Level.INFO);
            logger.getLoggerRepository().getLogger("org.springframework.security.web.context.HttpSessionSecurityContextRepository").setLevel(Level.INFO);
        } else if (LOGLEVEL_INFO.equalsIgnoreCase(strLevel)) {
            logger.getLoggerRepository().getRootLogger().setLevel(Level.INFO);
        } else if (LOGLEVEL_WARN.equalsIgnoreCase(strLevel)) {
            logger.getLoggerRepository().getRootLogger().setLevel(Level.WARN);
        } else if (LOGLEVEL_ERROR.equalsIgnoreCase(strLevel)) {
            logger.getLoggerRepository().getRootLogger().setLevel(Level.ERROR);
        } else if (LOGLEVEL_DEFAULT.equalsIgnoreCase(strLevel)) {
            logger.getLoggerRepository().getRootLogger().setLevel(getDefaultLogLevel());
        } else {
            logger.debug("[amulog] changeLogLevel() exit");
            blValidChange = false;
        }

        return blValidChange;
    }

    /**
     * 获取默认的日志级别
     * 
     */
    public Level getDefaultLogLevel() {
        logger.debug("[amulog] getDefaultLogLevel() enter.");
        Level defaultLogLevel = null;
        String strLevel = LogMgrHelper.getInstance().getDefaultLogLevel();

        // Matched case-insensitively; a null or unrecognised value falls back to ERROR.
        if ("error".equalsIgnoreCase(strLevel)) {
            defaultLogLevel = Level.ERROR;
        } else if ("warn".equalsIgnoreCase(strLevel)) {
            defaultLogLevel = Level.WARN;
        } else if ("info".equalsIgnoreCase(strLevel)) {
            defaultLogLevel = Level.INFO;
        } else if ("debug".equalsIgnoreCase(strLevel)) {
            defaultLogLevel = Level.DEBUG;
        } else {
            defaultLogLevel = Level.ERROR;
        }

        logger.debug("[amulog] getDefaultLogLevel() leave.");
        return defaultLogLevel;
    }

    public String getLogLevel() {
        // log4j prints levels in capitals such as DEBUG, which are mapped to Debug, Info, Warn or
        // Error; any other level name, such as FATAL or OFF, comes back as log4j prints it.
        String logLevel = logger.getLoggerRepository().getRootLogger().getLevel().toString();
        if (LOGLEVEL_DEBUG.equalsIgnoreCase(logLevel)) {
            logLevel = LOGLEVEL_DEBUG;
        }
        if (LOGLEVEL_INFO.equalsIgnoreCase(logLevel)) {
            logLevel = LOGLEVEL_INFO;
        }
        if (LOGLEVEL_WARN.equalsIgnoreCase(logLevel)) {
            logLevel = LOGLEVEL_WARN;
        }
        if (LOGLEVEL_ERROR.equalsIgnoreCase(logLevel)) {
            logLevel = LOGLEVEL_ERROR;
        }
        return logLevel;

    }

}
