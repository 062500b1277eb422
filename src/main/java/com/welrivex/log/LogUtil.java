package com.welrivex.log;

import com.welrivex.extern.log.EcmLogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 日志工具类.<br/>
 * <p>
 * <br/>
 * 
 * 包含四类方法 1.系统调用方法 2.根目录、配置文件路径以及日志路径相关方法 3.文件权限校验方法 4.其他独立方法 <br/>
 * <br/>
 * 
 */
public final class LogUtil {

    // 日志类型
    /**
     * 第三方日志标识.
     */
    public static final String THIRD_LOG_TYPE = "thirdlog";
    
    /**
     * 运行日志标识.
     */
    public static final String RUNLOG_TYPE = "runlog";

    // 是否搜索子目录，true为搜索，false为不搜索
    /**
     * 是否搜索子目录(true).
     */
    public static final String SEARCH_SUB_DIR = "true";

    /**
     * 是否搜索子目录(false).
     */
    public static final String DEFAULT_SEARCH_SUB_DIR = "false";

    /**
     * 调用系统方法，执行复制日志时间(单位：秒).
     */
    public static final long TIME_OUT = 60L;

    /**
     * 线程等待时间(单位：毫秒).
     */
    public static final int WAIT_TIME = 2000;

    /**
     * web运行日志路径.
     */
    public static final String WEBAPP_LOGFILE_PATH = "/var/log/runlog/ecm/webapp/";

    /**
     * httpd运行日志路径.
     */
    public static final String HTTPD_LOGFILE_PATH = "/var/log/runlog/ecm/httpd/";

    /**
     * 第三方日志配置文件路径.
     */
    public static final String THIRD_LOGCONFIG_INI = "/opt/ecm/log/conf/";

    /**
     * 临时目录.
     */
    public static final String TEMPORARY_PATH = "/var/log/runlog/ecm/foss/temp";

    /**
     * 程序运行日志存储路径.
     */
    public static final String HOST_RUNLOGPATH = "/var/log/runlog/ecm/app/";

    /**
     * sudo复制脚本路径.
     */
    public static final String SUDOCOPY_SHELL_STORE_PATH = "/opt/webserver/workspaces/common/log/logtool/sudoCopy.sh";

    /**
     * 模块编码(系统或第三方日志前缀).
     */
    public static final String MODULE_ID_I = "[log-i]";

    /**
     * 毫秒转换为秒.
     */
    public static final int MILLLISECOND_TO_SECOND = 1000;

    /**
     * 缓存块大小(byte).
     */
    public static final int BLOCK_BYTE_SIZE = 1024;

    /**
     * 随机数位数.
     */
    public static final int RANDOM_NUMBERS = 5;

    /** 分发模式的TAG */
    private static final String STR_DISTRIBUTE = "distribute";

    /** 分发模式配置文件 */
    private static final String STR_FILE_DISTRIBUTE = "/opt/webserver/workspaces/common/config/distribute.properties";

    /** tomcat服务实例的配置文件的保存目录 */
    private static final String STR_FILE_TOMCAT_CONFIG = "/opt/webserver/workspaces/common/config/tomcat_config.config";

    /** tomcat配置信息,各品种要求的固定的配置长度 */
    private static final int LENGTH_TOMCAT_CONFIG = 9;

    /** 构件信息的最大长度 */
    private static final int TOMCATCONFIG_MAX_LENGTH = 1 * 1024;

    /** web应用日志配置文件路径(webapp:/opt/webserver/webapps/) */
    private static final String WEB_CONFIGPATH_ROOT = "/opt/webserver/webapps";

    /** web应用日志配置文件路径(webapp:/WEB-INF/conf/) */
    private static final String WEB_CONFIGPATH_FILE = "/WEB-INF/conf/logconfig.properties";

    /** 宿主机日志配置文件路径(/conf/logconfig.properties) */
    private static final String HOST_LOGCONFIGPATH = "/conf/logconfig.properties";

    /** httpd应用日志配置文件路径(httpd:/opt/httpd/webapps/) */
    private static final String HTTPD_CONFIGPATH_ROOT = "/opt/httpd/webapps/";

    /** httpd应用运行日志保存路径 */
    private static final String HTTPD_RUNLOGPATH = "/var/log/runlog/ecm/";

    /** 斜线 */
    private static final String STR_SLASH = "/";

    /** 随机数字母个数 */
    private static final int BASENUMBER = 35;

    /** 日志对象. */
    private static final Log4jUtil log = Log4jUtil.getLogger(LogUtil.class);

    /**
     * Default constructor.
     */
    private LogUtil() {

        // 不可访问该类的构造函数
    }

    // ***************************************************************************
    // 文件操作
    // ***************************************************************************
    /**
     * 创建日志存储目录.
     * 
     * @param strFolderPath
     *            日志存储目录路径
     */
    public static void createRunLogDirectory(final String strFolderPath) {
        boolean bRet = true;
        if ((null == strFolderPath) || (0 == strFolderPath.length())) {
        	log.error("[amulog] createRunLogDirectory() strFolderPath is null or length is 0 ");
        	return;
        }

        File dir = new File(strFolderPath);
        if (!dir.exists()) {
            bRet = dir.mkdirs();
        }
        if (!bRet) {
        	log.warn("[amulog] createRunLogDirectory() create runlogDriectory " + strFolderPath + " fail");
        }
        return;
    }

    // ***************************************************************************
    // 根目录、配置文件路径以及日志路径
    // ***************************************************************************

    /**
     * java进程启动时当前目录.
     * 
     * @return Java进程允许的当前目录
     */
    public static String getHostRootLocation() {
        String strHostRootLocation = "";
        String curDir = Normalizer.normalize(System.getProperty("user.dir"), Normalizer.Form.NFKC);
        if (null == curDir) {
        	return strHostRootLocation;
        }
        File file = new File(curDir);
        if (file.isDirectory()) {
        	return file.getAbsolutePath();
        }
        log.debug("[amulog] getHostRootLocation() hostRoot is not directory ");
        log.info("strHostRootLocation " + strHostRootLocation);
        return strHostRootLocation;
    }

    /**
     * 获取当前webApp名称.
     * 
     * @return strWebAppId
     */
    public static String getCurrentWebapp() {
    	log.debug("[amulog] getCurrentWebapp() enter");
        String strPath = "" + LogUtil.class.getResource("package.html");
        log.debug("LogUtil.class.getResource " + strPath);

        int iWebInfBefore = strPath.lastIndexOf("/WEB-INF");
        boolean bSlash = true;
        // 处理Windows下的路径
        if (iWebInfBefore < 0) {
            iWebInfBefore = strPath.lastIndexOf("\\WEB-INF");
            if (iWebInfBefore < 0) {
                return null;
            }
            bSlash = false;
        }
        strPath = strPath.substring(0, iWebInfBefore);
        int iIndex = 0;
        // 处理windows下的路径
        if (bSlash) {
            iIndex = strPath.lastIndexOf("/");
        } else {
            iIndex = strPath.lastIndexOf("\\");
        }

        if (iIndex < 0) {
            return null;
        }

        if (((iIndex + 1) < 0) || (strPath.length() < 0) || (strPath.length() < (iIndex + 1))) {
            // 程序正常逻辑不会进入此处
        	log.error("[amulog] getCurrentWebapp() (iWebInfBefore + 1) < 0 || (strPath.length() < 0) "
                            + "|| (strPath.length() < (iWebInfBefore + 1))");
            return null;
        }
        return strPath.substring(iIndex + 1, strPath.length());
    }

    /**
     * 获取web应用日志配置文件路径.
     * 
     * @param strWebAppId
     *            ${APP_ID}_${MODULE_NAME}
     * @return Web应用日志配置文件路径
     */
    public static String getWebLogConfigPath(final String strWebAppId) {
        if ((null == strWebAppId) || (0 == strWebAppId.length())) {
        	log.error("[amulog] getWebLogConfigPath() strWebAppId=" + strWebAppId);
        }

        StringBuilder strConfigPath = new StringBuilder();
        // 如果分发模式开启
        if (getDistributeFlag()) {
            Map<String, String> tomcatConfigMap = readTomcatConfigInfo();
            if (isNotBlock(tomcatConfigMap.get(strWebAppId))) {
                strConfigPath.append(tomcatConfigMap.get(strWebAppId));
            } else {
                strConfigPath.append(WEB_CONFIGPATH_ROOT);
            }
        } else {
            strConfigPath.append(WEB_CONFIGPATH_ROOT);
        }

        strConfigPath.append(STR_SLASH);
        strConfigPath.append(strWebAppId);
        strConfigPath.append(WEB_CONFIGPATH_FILE);
        log.debug("user default log config file is " + strConfigPath.toString());
        return strConfigPath.toString();
    }

    /**
     * 检查分发tag是否有定义。文件不存在或读取失败认为不是分发模式
     * 
     * @return true：配置成分发模式false:非分发模式
     */
    private static boolean getDistributeFlag() {
        boolean bFlag = false;
        File disfile = new File(STR_FILE_DISTRIBUTE);
        if (!disfile.exists()) {
        	log.error(MODULE_ID_I + " file is not exist, file:" + disfile.getAbsolutePath());
            return bFlag;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(disfile));
            Properties properties = new Properties();
            properties.load(br);
            String strRet = properties.getProperty(STR_DISTRIBUTE, "0");
            if (strRet.equals("1")) {
                bFlag = true;
            }
            log.log(EcmLogLevel.NOTICE_LEVEL, MODULE_ID_I + " isDistribute:" + bFlag);

        } catch (IOException e) {
        	log.error(MODULE_ID_I + " read file error, file:" + disfile.getAbsolutePath(), e);

            return bFlag;
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                	log.error(MODULE_ID_I + " close reader error!", e);
                }
            }
        }
        return bFlag;
    }

    /**
     * 读取tomcat微服务实例配置信息.
     * 
     * @return tomcatConfigMap
     */
    private static Map<String, String> readTomcatConfigInfo() {

        Map<String, String> tomcatConfigMap = new HashMap<String, String>();

        File file = new File(STR_FILE_TOMCAT_CONFIG);
        if (!file.exists()) {
        	log.error(MODULE_ID_I + "tomcat_config file is not exist, file:" + file.getAbsolutePath());
            return tomcatConfigMap;
        }

        InputStreamReader ins = null;
        BufferedReader br = null;
        try {
            ins = new InputStreamReader(new FileInputStream(file));
            br = new BufferedReader(ins);
            int readByte = 0;
            StringBuffer strBuffer = new StringBuffer();
            while ((readByte = br.read()) != -1) {
                char oneChar = (char) readByte;
                if (oneChar == '\n') {
                    parseConfig(tomcatConfigMap, strBuffer.toString().trim());
                    strBuffer.setLength(0);
                } else if (strBuffer.length() > TOMCATCONFIG_MAX_LENGTH) {
                	log.error(MODULE_ID_I + " readTomcatConfigInfo file error, tomcatconfig info is too long, file:"
                            + file + ", info:" + strBuffer);
                    return tomcatConfigMap;
                } else {
                    strBuffer.append(oneChar);
                }
            }
            parseConfig(tomcatConfigMap, strBuffer.toString().trim());
        } catch (FileNotFoundException e) {
        	log.error(MODULE_ID_I + " readTomcatConfigInfo file is not found, file:" + file, e);
        } catch (IOException e) {
        	log.error(MODULE_ID_I + " readTomcatConfigInfo file read error, file" + file, e);
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                	log.error(MODULE_ID_I + " close br error!", e);
                }
            }
            if (null != ins) {
                try {
                    ins.close();
                } catch (IOException e) {
                	log.error(MODULE_ID_I + " close ins error!", e);
                }
            }
        }
        return tomcatConfigMap;
    }

    /**
     * 解析tomcat配置信息.
     * 
     * @param tomcatConfigMap
     *            tomcat配置信息
     * @param strLine
     *            tomcat配置信息行
     */
    private static void parseConfig(final Map<String, String> tomcatConfigMap, final String strLine) {
        // 解析
        if (isNotBlock(strLine)) {
            String[] tomcatConfig = strLine.split(";");
            if (isTomcatConfigValid(tomcatConfig)) {
                String svcId = tomcatConfig[6];
                String[] svcids = svcId.split(",");
                for (String currentSvcId : svcids) {
                    if (isNotBlock(currentSvcId) && !"manager".equals(currentSvcId.trim())) {
                        tomcatConfigMap.put(currentSvcId.trim(), tomcatConfig[5]);
                    }
                }
            }

        }
    }

    /**
     * 判断tomcat配置文件是否合法.
     * 
     * @param tomcatConfig
     *            tomcat配置文件信息
     * @return true则为合法，false为非法配置文件
     */
    private static boolean isTomcatConfigValid(final String[] tomcatConfig) {
        // 参数不对或者包括空段，认为配置文件非法
        if (tomcatConfig.length != LENGTH_TOMCAT_CONFIG) {
            return false;
        }
        for (String str : tomcatConfig) {
            if (!isNotBlock(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串是否为null或为空字符.
     * 
     * @param strVal
     *            要判断的字符串
     * @return true则为合法
     */
    public static boolean isNotBlock(final String strVal) {
        return strVal != null && !strVal.trim().isEmpty();
    }

    /**
     * 获取http服务器的日志配置文件路径.
     * 
     * @param strWebAppId
     *            Web应用标识
     * @return http服务器的日志配置文件路径
     */
    public static String getHttpdLogConfigPath(final String strWebAppId) {
        String strConfigPath = "";
        if ((null == strWebAppId) || (0 == strWebAppId.length())) {
        	log.error("[amulog] getWebLogConfigPath() strWebAppId=" + strWebAppId);
        }
        strConfigPath = HTTPD_CONFIGPATH_ROOT + strWebAppId + WEB_CONFIGPATH_FILE;
        log.debug("user default log config file is " + strConfigPath);
        return strConfigPath;
    }

    /**
     * 获取宿主机的日志配置文件路径.
     * 
     * @param strHostRootLocation
     *            java进程启动时的当前目录
     * @return 宿主机的日志配置文件路径
     */
    public static String getHostLogConfigPath(final String strHostRootLocation) {
        String strHostLogConfigLocation = "";
        if ((null == strHostRootLocation) || (0 == strHostRootLocation.length())) {
        	log.error("[amulog] getHostLogConfigPath() strHostRootLocation=" + strHostRootLocation);
        }
        strHostLogConfigLocation = strHostRootLocation + HOST_LOGCONFIGPATH;
        log.info("strHostLogConfigLocation " + strHostLogConfigLocation);
        return strHostLogConfigLocation;
    }

    /**
     * 获取宿主机运行日志存储路径.
     * 
     * @param strAppId
     *            应用名标识
     * @param strModuleName
     *            模块名
     * @return 宿主机日志存储路径
     */
    public static String getHostRunLogPath(final String strAppId, final String strModuleName) {
        String strHostRunLogPath = "";
        if ((null == strAppId) || (0 == strAppId.length()) || (null == strModuleName) || (0 == strModuleName.length())) {
        	log.error("[amulog] getHostRunLogPath() strAppId=" + strAppId + "strModuleName" + strModuleName);
        }
        strHostRunLogPath = HOST_RUNLOGPATH + strAppId + STR_SLASH + strModuleName;
        log.info("getHostRunLogPath " + strHostRunLogPath);
        return strHostRunLogPath;
    }

    /**
     * 获取Web应用日志存储路径.
     * 
     * @param strWebAppId
     *            ${APP_ID}_${MODULE_NAME}
     * @return Web应用日志存储路径
     */
    public static String getWebServerRunLogPath(final String strWebAppId) {
        if ((null == strWebAppId) || (0 == strWebAppId.length())) {
        	log.error("[amulog] getWebServerRunLogPath() strWebAppId=" + strWebAppId);
        }
        return WEBAPP_LOGFILE_PATH + strWebAppId;
    }

    /**
     * 获取Httpd运行日志存储路径.
     * 
     * @param strWebAppId
     *            ${APP_ID}_${MODULE_NAME}
     * @return Httpd运行日志存储路径.
     */
    public static String getHttpdRunLogPath(final String strWebAppId) {
        if ((null == strWebAppId) || (0 == strWebAppId.length())) {
        	log.error("[amulog] getHttpdRunLogPath() strWebAppId=" + strWebAppId);
        }
        return HTTPD_RUNLOGPATH + strWebAppId;
    }

    // ***************************************************************************
    // 系统调用
    // ***************************************************************************
    /**
     * 获得操作系统类型,如Linux or windows.
     * 
     * @return 操作系统类型
     */
    public static String getOSType() {
        return System.getProperty("os.name");
    }

    /**
     * 返回字符串,如果传入的字符串为Null则返回传入的默认字符串.
     * 
     * @param strSrc
     *            传入字符串
     * @param strDefault
     *            默认字符串
     * @return 字符串
     */
    public static String nullToString(final String strSrc, final String strDefault) {
        return null == strSrc ? strDefault : strSrc;
    }

    /**
     * 执行一条命令.
     * 
     * @param execCmd
     *            命令
     * @param iTimeOut
     *            最长执行时间(单位：秒)
     * @param iWaitTime
     *            线程等待时间(单位：毫秒)
     * @return iExitV
     */
    public static int execCmd(final String execCmd, final long iTimeOut, final int iWaitTime) {
        if ((null == execCmd) || ("".equals(execCmd))) {
            return -1;
        }
        StringTokenizer st = new StringTokenizer(execCmd);
        String[] cmdArray = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdArray[i] = st.nextToken();
        }
        return execCmd(cmdArray, execCmd, iTimeOut, iWaitTime);
    }

    /**
     * 执行一条命令(命令及各参数分别传入).
     * 
     * @param cmdArray
     *            命令及参数
     * @param execCmd
     *            命令描述(用于日志)
     * @param iTimeOut
     *            最长执行时间(单位：秒)
     * @param iWaitTime
     *            线程等待时间(单位：毫秒)
     * @return iExitV
     */
    private static int execCmd(final String[] cmdArray, final String execCmd, final long iTimeOut,
            final int iWaitTime) {
        int iExitV = -1;
        Process pro = null;
        log.info(MODULE_ID_I + " execCmd(" + execCmd + " ," + iTimeOut + " ," + iWaitTime + ") enter");
        try {

            pro = Runtime.getRuntime().exec(cmdArray);
            log.info(MODULE_ID_I + " execCmd() process = " + pro);
            boolean bIsExecuted = false;
            long startTime = System.currentTimeMillis();
            long iTimeOutMs = iTimeOut * MILLLISECOND_TO_SECOND;
            while (((System.currentTimeMillis() - startTime) < iTimeOutMs) && (!bIsExecuted)) {
                InputStream ins = null;
                InputStreamReader insr = null;
                BufferedReader br = null;
                try {
                    iExitV = pro.exitValue(); // 获取返回值
                    log.info(MODULE_ID_I + " execCmd() iExitV = " + iExitV);

                    ins = pro.getErrorStream();
                    insr = new InputStreamReader(ins);
                    br = new BufferedReader(insr);

                    String errLine = null;
                    while ((errLine = br.readLine()) != null) {
                        log.log(EcmLogLevel.NOTICE_LEVEL, MODULE_ID_I + " execCmd() errorStream = " + errLine);
                    }

                } catch (IllegalThreadStateException e) {
                    try {
                        Thread.sleep(iWaitTime);
                    } catch (InterruptedException ie) {
                    	log.error(MODULE_ID_I + " execCmd() InterruptedException:" + ie.toString());
                    }
                    continue;
                } finally {
                    LogUtil.closeStreame(br, insr, ins);
                }
                bIsExecuted = true;
            }

            log.log(EcmLogLevel.NOTICE_LEVEL, MODULE_ID_I + " exec cmd(" + execCmd + ") iExitV :" + iExitV);

        } catch (IOException e) {
        	log.error(MODULE_ID_I + " execCmd() IOException:" + e.toString());
        } finally {
            if (null != pro) {
                pro.destroy();
            }
        }

        log.debug(MODULE_ID_I + " execCmd() leave ,iExitV :" + iExitV);
        return iExitV;
    }

    /**
     * 关闭流.
     * 
     * @param objs
     *            流组
     */
    public static void closeStreame(final Object... objs) {
    	log.debug(MODULE_ID_I + " closeStreame() enter");
        for (Object obj : objs) {
            if (null != obj) {
            	// 关闭输入流
            	if (InputStream.class.isInstance(obj)) {
            		try {
            			InputStream is = (InputStream) obj; // 类型转化
                        is.close();
                        is = null;//置为空
                        continue;
            		} catch (IOException e) {
            			log.error(MODULE_ID_I + " exportOperLog() Close InputStream appear IOException!" + e.toString());
            			continue;
                    }
            	}
            	// 关闭输出流
            	if (OutputStream.class.isInstance(obj)) {
            		try {
            			OutputStream os = (OutputStream) obj; // 类型转化
                        os.close();
                        os = null;//置为空
                        continue;
            		} catch (IOException e) {
            			log.error(MODULE_ID_I + " exportOperLog() Close OutputStream appear IOException!" + e.toString());
            			continue;
                    }
            	}
                if (Reader.class.isInstance(obj)) {
                    try {
 			Reader br = (Reader) obj; // 类型转化
                        br.close();
                        br = null;//置为空
                    } catch (IOException e) {
                    	log.error(MODULE_ID_I + " exportOperLog() Close Reader appear IOException!" + e.toString());
                    }
                    
                } else {
                    try {
                        Writer wr = (Writer) obj; // 类型转化
                        wr.close();
                        wr = null;//置为空
                    } catch (IOException e) {
                    	log.error(MODULE_ID_I + " exportOperLog() Close Writer appear Exception!" + e.toString());
                    }
  
                }
            }
        }
        log.debug(MODULE_ID_I + " closeStreame() leave!");

    }

    // ***************************************************************************
    // 其他方法
    // ***************************************************************************
    /**
     * 以带单位的字符串方式显示字节数的大小.
     * 
     * @param lSize
     *            字节数值
     * @return 字节数大小(字符串带单位)
     */
    public static String formetFileSize(final long lSize) {
    	log.debug(MODULE_ID_I + " formetFileSize() enter");
        DecimalFormat df = new DecimalFormat("#0");
        String strMsg = df.format((double) lSize) + "B";
        log.debug(MODULE_ID_I + " formetFileSize() leave");
        return strMsg;
    }
    
    /**
     * 创建授权查询目录(日志文件或日志路径).
     * 
     * @param strFile
     *            源文件路径
     * @param strDestFile
     *            目标存储文件名
     * @param strFlag
     *            是否搜索子目录
     * @return 可读取的文件路径
     */
    public static String getCopyPath(final String strFile, final String strDestFile, final String strFlag) {
    	File file = new File(strFile);
    	String strFileNew = strFile;
    	String flag = LogUtil.nullToString(strFlag, DEFAULT_SEARCH_SUB_DIR);
        if (!("true".equalsIgnoreCase(flag)) && !("false".equalsIgnoreCase(flag))) {
            flag = DEFAULT_SEARCH_SUB_DIR;
        }
    	StringBuilder cmd = new StringBuilder();
        // 文件不能读取或执行
        if (!file.canRead() || !file.canExecute()) {

            cmd.append("sudo ").append(LogUtil.SUDOCOPY_SHELL_STORE_PATH).append(" ").append(strFile).append(" ")
                    .append(strDestFile).append(" ").append(flag).append(" ").append("query");
            log.log(EcmLogLevel.NOTICE_LEVEL, "[omecm] " + cmd.toString());
            String[] cmdArray = {"sudo", LogUtil.SUDOCOPY_SHELL_STORE_PATH, strFile, String.valueOf(strDestFile),
                flag, "query"};
            LogUtil.execCmd(cmdArray, cmd.toString(), LogUtil.TIME_OUT, LogUtil.WAIT_TIME);
            strFileNew = LogUtil.TEMPORARY_PATH + STR_SLASH + "query" + strFile;
        }
        return strFileNew;
    }

    /**
     * 文件无读取权限时，复制到临时目录下.
     * 
     * @param strFile
     *            源文件路径
     * @param strFlag
     *            是否搜索子目录
     * @return [0]可读取的文件路径，[1]临时目录(未复制时为空字符串)
     */
    public static String[] downLoadNoRightsSolve(final String strFile, final String strFlag) {
        File file = new File(strFile);
        String strFileNew = strFile;
        String flag = LogUtil.nullToString(strFlag, DEFAULT_SEARCH_SUB_DIR);
        if (!("true".equalsIgnoreCase(flag)) && !("false".equalsIgnoreCase(flag))) {
            flag = DEFAULT_SEARCH_SUB_DIR;
        }
        String strTemporaryDir = "";
        // 文件不能读取
        if (!file.canRead()) {
            String strPath = strFile.replace("\\", STR_SLASH);
            String strFileName = strPath.substring(strPath.lastIndexOf(STR_SLASH) + 1, strPath.length());
            String strDir = strPath.substring(0, strPath.lastIndexOf(STR_SLASH));
            String strRandom = LogUtil.createRandom(RANDOM_NUMBERS);
            StringBuilder cmd = new StringBuilder();
            cmd.append("sudo ").append(LogUtil.SUDOCOPY_SHELL_STORE_PATH).append(" ").append(strDir).append(" ")
                    .append(strFileName).append(" ").append(flag).append(" ").append(strRandom);
            log.log(EcmLogLevel.NOTICE_LEVEL, MODULE_ID_I + cmd.toString());
            String[] cmdArray = {"sudo", LogUtil.SUDOCOPY_SHELL_STORE_PATH, strDir, strFileName, flag, strRandom};
            LogUtil.execCmd(cmdArray, cmd.toString(), LogUtil.TIME_OUT, LogUtil.WAIT_TIME);
            StringBuilder tempDir = new StringBuilder();
            tempDir.append(LogUtil.TEMPORARY_PATH).append(File.separator).append(strRandom);
            strTemporaryDir = tempDir.toString();
            strFileNew = strTemporaryDir + strPath;
        }
        return new String[]{strFileNew, strTemporaryDir};
    }

    /**
     * 创建随机字符串(当前毫秒时间加指定位数的数字或字母).
     * 
     * @param strLength
     *            随机字符个数
     * @return 随机数字符串
     */
    public static String createRandom(final int strLength) {
        int ran = 0;
        char[] basechars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

        StringBuilder strRet = new StringBuilder();
        strRet.append(System.currentTimeMillis());

        for (int i = 0; i < strLength; i++) {
            ran = new SecureRandom().nextInt(BASENUMBER + 1);
            strRet.append(basechars[ran]);
        }

        return strRet.toString();
    }

    /**
     * 删除本地目录.
     * 
     * @param strTemporaryDir
     *            要删除的目录
     */
    public static void removeDir(final String strTemporaryDir) {
        if (!"".equals(strTemporaryDir)) {
            String[] cmdArray = {"rm", "-rf", String.valueOf(strTemporaryDir)};
            int iExitV = LogUtil.execCmd(cmdArray, "rm -rf " + strTemporaryDir, LogUtil.TIME_OUT,
                    LogUtil.WAIT_TIME);
            log.log(EcmLogLevel.NOTICE_LEVEL, "[omecm] removeDir() result=" + iExitV);
        }
    }


}
