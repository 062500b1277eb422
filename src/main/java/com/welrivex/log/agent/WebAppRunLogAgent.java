/*
 * Exposes two HTTP endpoints under /sec/runlog/ that delegate to the LogLevelChanger singleton.
 * One sets the web server's log level from the request's "level" value; the other reports the
 * current and default levels. Both return a BasicResponse whose result is 0 on success and 1 on
 * failure. The class holds no state beyond its logger.
 */
package com.welrivex.log.agent;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.log.Log4jUtil;
import com.welrivex.log.LogLevelChanger;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Web服务器运行日志处理接口
 */
@Controller
@RequestMapping(value = "/sec/runlog/")
public class WebAppRunLogAgent
{
    private static final Log4jUtil       logger   = Log4jUtil.getLogger(WebAppRunLogAgent.class);

    @RequestMapping(value = "/changeLogLevel")
    @ResponseBody
    public BasicResponse changeLogLevel(@RequestBody BasicRequest request)
    {
        logger.debug("[amulog] changeLogLevel() enter");
        String level = request.get("level");
        logger.debug("[amulog] changeLogLevel() receive level is " + level);
        // The boolean outcome alone decides the response code; the level string is passed exactly
        // as received, with no null or blank check here.
        boolean bret = LogLevelChanger.getInstance().changeLogLevel(level);
        logger.info("[amulog] webserver modify log level to " + level + " result is " + bret);
        
        BasicResponse response = new BasicResponse();
        
        if(bret)
        {
            // 0 signals that the change was applied; 1 below signals that it was not.
            response.setResult(0);
        }
        else
        {
            response.setResult(1);
        }
        logger.debug("[amulog] changeLogLevel() leave");
        return response;
    }

    @RequestMapping(value = "/getWebserverLogLevel")
    @ResponseBody
    public BasicResponse getWebserverLogLevel(@RequestBody BasicRequest request)
    {
        BasicResponse response = new BasicResponse();
        String logLevel = LogLevelChanger.getInstance().getLogLevel();
        String defaultLevel = LogLevelChanger.getInstance().getDefaultLogLevel().toString();
        // If either level is null or blank, the call fails with result 1 and no level entries. For
        // example, a current level of "  " trims to length 0.
        if(null == logLevel || 0 == logLevel.trim().length()  || null == defaultLevel || 0 == defaultLevel.trim().length())
        {
            response.setResult(1);
            return response;
        }
        // These keys are capitalised "Level" and "DefaultLevel", unlike the lowercase "level" key
        // that changeLogLevel reads.
        response.put("Level", logLevel);
        response.put("DefaultLevel", defaultLevel);
        response.setResult(0);
        return response;
    }

}
