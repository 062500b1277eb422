/*
 * Builds a log4j 1.x configuration at runtime and applies it with PropertyConfigurator, either for
 * a web application (initWebserver) or for a host application module (init). Both entry points get
 * a run-log directory and a config-file path from LogUtil and create the directory. They then
 * either turn the keys of an existing config file into log4j appender properties or fall back to a
 * fixed default set. The root level read from the file is kept in the static defaultLogLevel. Both
 * entry points check that level afterwards and, when it is trace or debug, set several HTTP-client
 * and Spring Security loggers to info. The class is reached through a lazily created singleton,
 * whose only instance state is the flag that picks httpd paths for web applications.
 */
package com.welrivex.log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;

/**
 * Final with a private constructor, so the only instance is the one getInstance creates.
 */
public final class LogMgrHelper
{
    /**
     * Multiplier from megabytes to kilobytes for MaxFileSize: a configured value of 10 becomes 10
     * * 1024 = 10240, written as "10240KB".
     */
    private static final long SIZE = 1024;

    /**
     * Megabyte count used when MaxFileSize is absent or cannot be parsed, giving 5 * 1024 =
     * 5120KB; the built-in default configuration instead writes a literal 5000KB.
     */
    private static final int DEFAULT_FILE_SIZE_M = 5;

    private static final Log4jUtil log = Log4jUtil.getLogger(LogMgrHelper.class);

    // . log.properties中日志文件名字（新）
    private static final String LOGNAME = "FileName";
    
    // . log.properties中日志文件名字（旧，兼容处理）
    private static final String LOGNAME_OLD = "Filename";
    
    // . log.properties中日志级别（旧，兼容处理）
    private static final String LOGLEVEL_OLD = "Loglevel";

    // . log.properties中日志级别（新）
    private static final String LOGLEVEL = "LogLevel";

    // . log.properties中日志文件大小
    private static final String LOGSIZE = "MaxFileSize";

    // . log.properties中日志文件数量
    private static final String LOGBACKUPINDEX = "MaxBackupIndex";
    
    //单例
    private static LogMgrHelper instance = null;
    
    //默认日志级别
    private static String defaultLogLevel = "error";
    
    //标志是否使用httpd的日志路径
    private boolean blWebserverHttpd = false;
    
    private LogMgrHelper(){}
    
    public boolean isBlWebserverHttpd()
    {
        return blWebserverHttpd;
    }
    
    /**
     * Returns the level last stored by createConfigLogProperties, or "error" if no config file has
     * set one; the field is static, so every caller sees the same value.
     */
    public String getDefaultLogLevel()
    {
        return defaultLogLevel;
    }
    
    /**
     * Only affects initWebserver calls made after it, since that method reads the flag once per
     * call.
     */
    public void setBlWebserverHttpd(boolean blWebserverParam)
    {
        this.blWebserverHttpd = blWebserverParam;
    }
    
    
    /**
     *  获得LogMgrHelper处理类的实例（单例模式）
     *    
     * @return LogMgrHelper的唯一实例
     */
    public static synchronized LogMgrHelper getInstance()
    {  
        // Creation happens under the class lock of this synchronized method, so concurrent first
        // calls still produce a single instance.
        if(null == instance)
        {  
            instance = new LogMgrHelper();  
        }  
        return instance;  
    }  
    
    
    /**
     * 函数名称：      initWebserver
     * 功能描述：      init Log module for web server
     */
    public void initWebserver()
    {
        log.debug("[amulog] initWebserver() enter  ");
        
        //应用的名称
        String strWebAppId       = "";
        //运行日志路径
        String strRunLogFolderPath  = "";
        //日志配置路径
        String strLogConfigPath = "";
        //日志配置信息（从文件中读取）
        Properties logConfigProperties = null;
        //日志属性
        Properties logProperties   = null;
        
        strWebAppId = LogUtil.getCurrentWebapp();
        // Without a web-app id no path can be resolved, so the method returns before creating any
        // directory or calling PropertyConfigurator.
        if((null == strWebAppId)||(strWebAppId.length()==0))
        {
            log.error("[amulog] initWebserver() strWebAppId is empty ,log module init failed");
            return;
        }
        
        synchronized (this)
        {
            // The flag is read once, so both paths always come from the same branch: httpd
            // locations when true, web-server locations otherwise.
            if (isBlWebserverHttpd())
            {
                strRunLogFolderPath = LogUtil.getHttpdRunLogPath(strWebAppId);
                log.info("[amulog] initWebserver() ,strRunLogFolderPath " + strRunLogFolderPath);
                strLogConfigPath = LogUtil.getHttpdLogConfigPath(strWebAppId);
            }
            else
            {
                strRunLogFolderPath = LogUtil.getWebServerRunLogPath(strWebAppId);
                log.info("[amulog] initWebserver() strRunLogFolderPath " + strRunLogFolderPath);
                strLogConfigPath = LogUtil.getWebLogConfigPath(strWebAppId);
            }
        }
        
        // Done before log4j is configured, because the appender file path built below is placed
        // inside this folder.
        LogUtil.createRunLogDirectory(strRunLogFolderPath);
        
        // Only an existing path is read, and a missing or empty path falls back to the built-in
        // defaults. A file that exists but cannot be read yields empty properties, which
        // createConfigLogProperties turns into level error, runlog.log, 30 backups and a 5120KB
        // limit.
        if(isLogConfigExist(strLogConfigPath))
        {
            log.debug("[amulog] initWebserver() LogConfigExist=" + isLogConfigExist(strLogConfigPath));
            logConfigProperties = getLogConfigProperties(strLogConfigPath);     
            logProperties = createConfigLogProperties(logConfigProperties, strRunLogFolderPath);  
        }
        else
        {
            //以默认方式打印日志
            log.debug("[amulog] initWebserver() LogConfigExist= false");
            logProperties = createDefaultLogProperties(strRunLogFolderPath);
        }      
            
        log.info("[amulog] initWebserver() loader log.properties to memory...");
        // Writes every generated key and value at info, in hash-table order, so the effective
        // configuration can be checked in the log before it is applied.
        for (Object key : logProperties.keySet()) {  
            String keyStr = String.valueOf(key);
            log.info("properties key is " + keyStr + " value is " + logProperties.getProperty(keyStr) );
        }  
        log.info("[amulog] initWebserver() loader log.properties to memory... end");   
        
        // defaultLogLevel is static and is set only when a config file names a level, so this
        // check sees the level from the latest such file, even one loaded by an earlier call. With
        // LogLevel=DEBUG the case-insensitive match sets the two httpclient wire loggers and three
        // Spring Security loggers to info, overriding the root level for those categories.
        if ("trace".equalsIgnoreCase(defaultLogLevel) || "debug".equalsIgnoreCase(defaultLogLevel))
        {
            log.debug("[websvrlog-i]httpclient.wire.header&httpclient.wire.content change to info for security reason!");
            logProperties.put("log4j.logger.httpclient.wire.header", "info");
            logProperties.put("log4j.logger.httpclient.wire.content", "info");
        	
            logProperties.put("log4j.logger.org.springframework.security.access.intercept.AbstractSecurityInterceptor", "info");
        	logProperties.put("log4j.logger.org.springframework.security.web.authentication.AnonymousAuthenticationFilter", "info");
        	logProperties.put("log4j.logger.org.springframework.security.web.context.HttpSessionSecurityContextRepository", "info");
        }
        
        // This is the only step that changes log4j; everything before it only builds the
        // Properties object.
        PropertyConfigurator.configure(logProperties);
        
        log.debug("[amulog] initWebserver() exit");
    }
    
  
    /**
     *  提供初始化日志模块，设置日志配置信息
     *    
     * @param strAppId    实际应用ID
     * @param strModuleName   实际应用模块名称
     */
    public void init(String strAppId, String strModuleName)
    {
        log.debug("[amulog] init() enter,"+"strAppId = "+strAppId + "strModuleName = " + strModuleName);
        
        // Empty or null arguments are only logged; the method goes on and passes them to LogUtil
        // unchanged.
        if(null == strAppId || (0 == strAppId.length()) || (null == strModuleName) || (0 == strModuleName.length()))
        {
            log.error("[amulog] init() strAppId="+strAppId +"strModuleName"+strModuleName );
        }
        
        //运行日志路径
        String strRunLogPath = "";
        //日志配置路径
        String strLogConfigPath = "";
        //日志配置信息（从文件中读取）
        Properties logConfigProperties  = null;
        //日志属性
        Properties logProperties   = null;
        
        // The run-log path depends on both the application id and the module name, while the
        // config path comes from the host root location and is shared by all modules.
        strRunLogPath = LogUtil.getHostRunLogPath(strAppId,strModuleName);
        strLogConfigPath = LogUtil.getHostLogConfigPath(LogUtil.getHostRootLocation());
        
        log.debug("[amulog] init() blWebApp= false");
        LogUtil.createRunLogDirectory(strRunLogPath);
          // Normalized to NFKC before the existence check and the read, so compatibility
          // characters such as full-width letters are folded to their plain forms; initWebserver
          // does not do this.
          strLogConfigPath= Normalizer.normalize(strLogConfigPath, Normalizer.Form.NFKC);
        if(isLogConfigExist(strLogConfigPath))
        {
            log.debug("[amulog] init() LogConfigExist=" + isLogConfigExist(strLogConfigPath));
            logConfigProperties = getLogConfigProperties(strLogConfigPath);     
            logProperties = createConfigLogProperties(logConfigProperties, strRunLogPath);  
        }
        else
        {
            //以默认方式打印日志
            log.debug("[amulog] init() blWebApp= false");
            logProperties = createDefaultLogProperties(strRunLogPath);
        }      
            
        log.debug("[amulog] init() loader log.properties to memory");
        
        // Same logger pinning as in initWebserver; unlike that method, the generated keys are not
        // written to the log here.
        if ("trace".equalsIgnoreCase(defaultLogLevel) || "debug".equalsIgnoreCase(defaultLogLevel))
        {
            log.debug("[websvrlog-i]httpclient.wire.header&httpclient.wire.content change to info for security reason!");
            logProperties.put("log4j.logger.httpclient.wire.header", "info");
            logProperties.put("log4j.logger.httpclient.wire.content", "info");
        	
            logProperties.put("log4j.logger.org.springframework.security.access.intercept.AbstractSecurityInterceptor", "info");
        	logProperties.put("log4j.logger.org.springframework.security.web.authentication.AnonymousAuthenticationFilter", "info");
        	logProperties.put("log4j.logger.org.springframework.security.web.context.HttpSessionSecurityContextRepository", "info");
        }
        
        PropertyConfigurator.configure(logProperties);
        
        log.debug("[amulog] init() exit");
    }
    
    /**
     * 用途：创建默认属性文件
     *
     * @param strRunLogLocation 运行日志路径
     * @return 返回默认属性文件properties
     */
    private static Properties createDefaultLogProperties(String strRunLogLocation)
    {
        // An empty or null location is only warned about; string concatenation then makes the file
        // "/runlog.log" for an empty string or "null/runlog.log" for null.
        if((null == strRunLogLocation)||(0 == strRunLogLocation.length()))
        {
            log.warn("[amulog]  createDefaultLogProperties()  strRunLogLocation=" + strRunLogLocation);
        }
        Properties logProperties = new Properties();
          
        // Fixed level error with the single appender named default; this path leaves
        // defaultLogLevel unchanged.
        logProperties.put("log4j.rootLogger", "error,default");
  
        logProperties.put("log4j.category.org.apache.log4j.net", "error");
         
        logProperties.put("log4j.appender.default", "com.welrivex.log.BackupAndCompressFileAppender");
        logProperties.put("log4j.appender.default.file", strRunLogLocation + "/runlog.log");
  
        // 5000KB with 30 backups, slightly below the 5120KB that createConfigLogProperties
        // produces when MaxFileSize is missing.
        logProperties.put("log4j.appender.default.MaxFileSize", "5000KB");
        logProperties.put("log4j.appender.default.MaxBackupIndex","30");
  
        logProperties.put("log4j.appender.default.layout", "org.apache.log4j.PatternLayout");
        // Each line shows the thread, a timestamp with milliseconds, the level padded to five
        // characters, the message and the caller location.
        logProperties.put("log4j.appender.default.layout.ConversionPattern", "[%t]%d{yyyy-MM-dd HH:mm:ss,SSS}[%-5p]  | %m | %l%n");
        logProperties.put("log4j.appender.default.Encoding", "UTF-8");
        return logProperties;
    }
    
   
    /**
     * 用途：创建制定属性文件
     *
     * @param logConfigProperties【logConfigProperties 原始日志配置对象】
     * @param strRunLogPath【运行日志路径】
     * @return Properties对象
     */
    private static Properties createConfigLogProperties(Properties logConfigProperties, String strRunLogPath)
    {
        Properties logProperties = new Properties();
        
        // An empty result is returned for a missing path or config, and the caller still passes it
        // to PropertyConfigurator.
        if ((null == strRunLogPath) || (0 == strRunLogPath.length()) || (null == logConfigProperties))
        {
            log.error("[amulog] createConfigLogProperties() logConfigProperties =" + logConfigProperties + " strRunLogPath =" + strRunLogPath);
            return logProperties;
        }  
        
        String maxFileValue = logConfigProperties.getProperty(LOGSIZE);
        //max file size (M)
        int iSizeM = DEFAULT_FILE_SIZE_M;
        try
        {
            if (null != maxFileValue)
            {
                // Only the text before the first uppercase M is parsed, so "10M", "10MB" and "10"
                // all give 10. Values such as "10m" or "10 M" fail parsing, the error is logged
                // and the default 5 stays.
                iSizeM = Integer.parseInt(maxFileValue.split("M")[0]);
            }
        }
        catch (NumberFormatException e)
        {
            log.error("[amulog] getLogConfigProperties() appear NumberFormatException." + e.toString());
        }
        catch (PatternSyntaxException ex)
        {
            log.error("[amulog] getLogConfigProperties() appear NumberFormatException." + ex.toString());
        }
        long iSizeK = SIZE * iSizeM;	//kb

        // LogLevel takes precedence over the older Loglevel key, and the chosen text is copied
        // verbatim before ",default", so LogLevel=debug yields rootLogger "debug,default". When
        // neither key has a value the root level is error, but defaultLogLevel keeps whatever
        // value an earlier call stored.
        if(StringUtils.isEmpty(logConfigProperties.getProperty(LOGLEVEL)))
        {
            //为空
            log.debug("amulog createConfigLogProperties() LogLevel=LogLevel is null");
            if(!StringUtils.isEmpty(logConfigProperties.getProperty(LOGLEVEL_OLD)))
            {
                //不为空
                log.debug("amulog createConfigLogProperties() Loglevel=Loglevel");
                logProperties.put("log4j.rootLogger", logConfigProperties.getProperty(LOGLEVEL_OLD)+",default");
                
                // Stored in the static field so the trace/debug check that the callers run after
                // this method returns sees the level just read.
                defaultLogLevel = logConfigProperties.getProperty(LOGLEVEL_OLD);
            }
            else
            {
                //默认ERROR
                log.debug("amulog createConfigLogProperties() Loglevel=Loglevel is null");
                logProperties.put("log4j.rootLogger", "error,default");
            }
        }
        else
        {
            //不为空
            log.debug("amulog createConfigLogProperties() LogLevel=LogLevel");
            logProperties.put("log4j.rootLogger", logConfigProperties.getProperty(LOGLEVEL)+",default");
            
            defaultLogLevel = logConfigProperties.getProperty(LOGLEVEL);
        }
                  
        logProperties.put("log4j.category.org.apache.log4j.net", "error");
         
        logProperties.put("log4j.appender.default", "com.welrivex.log.BackupAndCompressFileAppender");
        
        // FileName takes precedence over Filename, and ".log" is appended to either, so
        // FileName=app gives <run log path>/app.log; with neither key the name is runlog.log.
        if(StringUtils.isEmpty(logConfigProperties.getProperty(LOGNAME)))
        {
            //日志文件名FileName为空
            log.debug("amulog createConfigLogProperties() FileName=FileName is null");
            if(!StringUtils.isEmpty(logConfigProperties.getProperty(LOGNAME_OLD)))
            {
                //为旧的配置文件样式，需要进行兼容处理
                log.debug("amulog createConfigLogProperties() Filename=Filename");   
                logProperties.put("log4j.appender.default.file", strRunLogPath + "/" + logConfigProperties.getProperty(LOGNAME_OLD) +".log");
            }
            else
            {
                //采用默认文件名
                log.debug("amulog createConfigLogProperties() Filename=Filename is null");
                logProperties.put("log4j.appender.default.file", strRunLogPath + "/runlog.log");
            }
        }
        else
        {
            log.debug("amulog createConfigLogProperties() FileName=FileName");
            logProperties.put("log4j.appender.default.file", strRunLogPath + "/" + logConfigProperties.getProperty(LOGNAME) +".log");
        }
        
        logProperties.put("log4j.appender.default.MaxFileSize", iSizeK+"KB");
        // If MaxBackupIndex is missing from the file, the 30 of the default configuration applies.
        logProperties.put("log4j.appender.default.MaxBackupIndex",logConfigProperties.getProperty(LOGBACKUPINDEX, "30"));
         
        logProperties.put("log4j.appender.default.layout", "org.apache.log4j.PatternLayout");
        logProperties.put("log4j.appender.default.layout.ConversionPattern", "[%t]%d{yyyy-MM-dd HH:mm:ss,SSS}[%-5p]  | %m | %l%n");
        logProperties.put("log4j.appender.default.Encoding", "UTF-8");
        
        log.debug("[amulog] createConfigLogProperties() exit");
        return logProperties;
    }
      
    /**
     * 用途：获取日志配置文件中的信息
     *
     * @param strLogConfigPath【配置文件的路径】
     * @return Properties【logConfigProperties】
     */
    private static Properties getLogConfigProperties(String strLogConfigPath)
    {
        log.debug("[amulog] getLogConfigProperties() enter");

        // Returned even if loading fails, so callers always get a non-null Properties, possibly
        // empty or partly filled.
        Properties logConfigProperties = new Properties();
        InputStream bis = null;     
        //读取日志文件配置到property中
        
        File logConfig = new File(strLogConfigPath);
        
        try
        {
            bis= new BufferedInputStream(new FileInputStream(logConfig));
            logConfigProperties.load(bis);
            
        }
        catch (IOException e)
        {
            log.error("[amulog] getLogConfigProperties() appear IOException." + e.toString());
        }       
        finally
        {
            // Closing in finally releases the file handle whether or not loading threw; a close
            // failure is logged and does not discard the values already loaded.
            if(null != bis)
            {
                try
                {
                    bis.close();
                    bis = null;
                }
                catch(IOException e)
                {
                    log.error("[amulog] getLogConfigProperties() appear IOException." + e.toString());
                }
            }     
        }
        
        
        log.debug("[amulog] getLogConfigProperties() leave");
        return logConfigProperties;
    }
    
     
    /**
     * 用途：日志配置文件路径是否存在
     *
     * @param strConfigPath 日志配置文件路径
     * @return <存在true；不存在fales>
     */
    private static boolean isLogConfigExist(String strConfigPath)
    {
        // An empty or null path counts as absent, which sends callers to the default
        // configuration.
        if((null == strConfigPath)||(0 == strConfigPath.length()))
        {
            log.warn("[amulog] isLogConfigExist() strLogConfigPath=" + strConfigPath);
            return false;
        }
        
        File configFile = new File(strConfigPath);
        // exists() is also true for a directory; reading one then fails in getLogConfigProperties,
        // which logs the error and returns empty properties.
        if(configFile.exists())
        {
            return true;
        }
        else
        {
            log.debug("[amulog] isLogConfigExist() logconfig.properties not exist");
            return false;
        }    
    }
    
}
