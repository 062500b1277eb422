package com.welrivex.log;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;

/**
 * <p>
 * Description: Log4j工具类，拦截所有日志记录操作，过滤换行符以防止日志伪造，SQL日志单独输出.
 * </p>
 * 
 */
public class Log4jUtil {
    /**
     * Used as a regex by replaceAll; it matches line feeds and carriage returns.
     */
    private static final String LOG_FORGING_REGEX = "[\r\n]";

    private Logger logger = null;

    /**
     * 私有构造函数，不允许直接调用
     * 
     * @param clazz
     *            类
     */
    private Log4jUtil(Class clazz) {
        // Each getLogger call builds a new wrapper around log4j's shared logger for that name.
        logger = Logger.getLogger(clazz);
    }

    /**
     * 私有构造函数，不允许直接调用
     * 
     * @param clazzName
     *            类名
     */
    private Log4jUtil(String clazzName) {
        logger = Logger.getLogger(clazzName);
    }

    /**
     * 根据类获取Log4jUtil
     * 
     * @param clazz
     *            类
     */
    public static Log4jUtil getLogger(Class clazz) {
        return new Log4jUtil(clazz);
    }

    /**
     * 根据类名获取Log4jUtil
     * 
     * @param clazzName
     *            类名
     */
    public static Log4jUtil getLogger(String clazzName) {
        return new Log4jUtil(clazzName);
    }

    /**
     * INFO级别日志输出
     * 
     * @param info
     *            日志
     */
    public void info(Object info) {
        String message = validateMessage(info);
        logger.info(message);
    }

    /**
     * Debug级别日志输出
     * 
     * @param message
     *            日志
     */
    public void debug(Object message) {
        message = validateMessage(message);
        logger.debug(message);
    }

    /**
     * error级别日志输出
     * 
     * @param message
     *            日志
     * @param sql
     *            SQL语句
     */
    public void error(Object message, String sql) {
        message = validateMessage(message);
        // Line feeds and carriage returns are stripped from the SQL, which goes out as a second
        // event; a null SQL logs as "SQL << null".
        sql = sql == null ? null : sql.replaceAll(LOG_FORGING_REGEX, "");
        logger.error(message);
        logger.error("SQL << " + sql);
    }

    /**
     * error级别日志输出
     * 
     * @param message
     *            日志
     */
    public void error(Object message) {
        message = validateMessage(message);
        logger.error(message);
    }

    /**
     * error级别日志输出（包含异常堆栈信息）
     * 
     * @param message
     *            日志
     * @param t
     *            异常
     */
    public void error(Object message, Throwable t) {
        message = validateMessage(message);
        logger.error(message, t);
    }

    /**
     * WARN级别日志输出
     * 
     * @param message
     *            日志
     */
    public void warn(Object message) {
        message = validateMessage(message);
        logger.warn(message);
    }

    /**
     * 带优先级日志输出
     * 
     * @param message
     *            日志
     */
    public void log(Priority priority, Object message) {
        message = validateMessage(message);
        logger.log(priority, message);
    }

    /**
     * 带优先级日志输出（包含异常堆栈信息）
     * 
     * @param message
     *            日志
     */
    public void log(Priority priority, Object message, Throwable t) {
        message = validateMessage(message);
        logger.log(priority, message, t);
    }

    /**
     * 判断INFO级别是否开启
     */
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    /**
     * 判断DEBUG级别是否开启
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Null stays null; anything else is converted with toString, even when its level is disabled.
     */
    private String validateMessage(Object message) {
        // 把换行符全部过滤
        return message==null?null:message.toString().replaceAll(LOG_FORGING_REGEX, "");
    }

    /**
     * Lets callers such as LogLevelChanger change logger levels through the repository.
     */
    public LoggerRepository getLoggerRepository() {
        return logger.getLoggerRepository();
    }
   
    
}
