/*
 * Loads the web app's real Spring MVC context and posts JSON to the two /sec/runlog endpoints
 * through MockMvc. Each answer is read back as a map. Before each test the root level is set to
 * ERROR, so the reported level is known in advance. A refused change still returns HTTP 200; the
 * refusal shows only in the result field.
 */
package com.welrivex.log.agent;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrivex.log.LogLevelChanger;

import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The two endpoints through the web app's own Spring context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring-mvc.xml")
public class WebAppRunLogAgentTest {

    @Autowired
    private WebApplicationContext context;

    private MockMvc mockMvc;

    @Before
    public void setUp() {
        // Built from the full context, so the real request mappings and JSON converters handle
        // each call.
        mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
        Logger.getRootLogger().setLevel(Level.ERROR);
    }

    private Map<?, ?> call(String path, String body) throws Exception {
        // Every call is a POST with a JSON body, and the status must be 200 whatever the outcome.
        String answer = mockMvc.perform(post("/sec/runlog/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // Jackson reads small JSON numbers as Integer, so they compare equal to the int literals
        // below.
        return new ObjectMapper().readValue(answer, Map.class);
    }

    @Test
    public void changeLogLevelSetsTheRootLevelOrRefusesAnEmptyOne() throws Exception {
        // The mixed-case "Warn" is accepted and reported as result 0.
        assertEquals(0, call("changeLogLevel", "{\"level\":\"Warn\"}").get("result"));
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());

        // An empty level is refused with result 1, and the WARN set just before is left in place.
        assertEquals(1, call("changeLogLevel", "{\"level\":\"\"}").get("result"));
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
    }

    @Test
    public void getWebserverLogLevelAnswersLevelAndDefault() throws Exception {
        Map<?, ?> answer = call("getWebserverLogLevel", "{}");
        assertEquals(0, answer.get("result"));
        // The level is reported as "Error", not as log4j's "ERROR".
        assertEquals("Error", answer.get("Level"));
        // DefaultLevel carries the toString of the changer's default level.
        assertEquals(LogLevelChanger.getInstance().getDefaultLogLevel().toString(), answer.get("DefaultLevel"));
    }
}
