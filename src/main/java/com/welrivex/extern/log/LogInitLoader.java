/*
 * Constructing the loader starts the web log module: it clears the httpd flag on the LogMgrHelper
 * singleton, then runs its web-server init. Any Throwable from those calls is logged and not
 * rethrown.
 */
package com.welrivex.extern.log;

import com.welrivex.log.LogMgrHelper;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description: 日志模块初始化加载
 * </p>
 * 
 */
public class LogInitLoader {

    /** Log4j日志对象 */
    private static final Logger logger = Logger.getLogger(LogInitLoader.class);

    public LogInitLoader() {
        logger.debug("[amulog] LogInitLoader() enter");
        try {
            LogMgrHelper.getInstance().setBlWebserverHttpd(false);
            LogMgrHelper.getInstance().initWebserver();
        } catch (Throwable e) {
            logger.error("[amulog] init web log module failed", e);
        }

        logger.debug("[amulog] LogInitLoader() leavel");
    }

}
