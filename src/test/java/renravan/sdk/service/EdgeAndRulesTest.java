/*
 * Runs the client against the hub with an edge template. Edge attributes are sent as type-2
 * aggregates, and plain values go out at once as type 0. Rule matches are published as type 3 and
 * also passed to the callback queue. @Before starts a fresh hub and a dev1 client for each test
 * through HubTestBase.
 */
package renravan.sdk.service;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import renravan.sdk.dao.SDKOptions;
import renravan.sdk.dao.d2c.D2CResponse;

public class EdgeAndRulesTest extends HubTestBase {

    private SDKClient client;

    @Before
    public void start() throws Exception {
        startHub("src/test/resources/edge-template.json");
        client = client("dev1", new SDKOptions());
    }

    @Test
    public void valuesOfOneWindowComeBackAsOneAggregate() throws Exception {
        // Both readings arrive in a single sendData call, so they fall into the same aggregation
        // window.
        client.sendData("[{\"uniqueId\":\"dev1\",\"time\":\"t1\",\"data\":{\"temp\":10,\"status\":\"on\",\"gyro\":{\"x\":1,\"y\":2}}},"
                + "{\"uniqueId\":\"dev1\",\"time\":\"t2\",\"data\":{\"temp\":30,\"gyro\":{\"x\":3,\"y\":4}}}]");
        // Only status goes out as type 0, while temp and gyro are held for aggregation.
        assertEquals(Map.of("status", "on"), values(await("/messages", mt(0)), 0));
        // The two type-2 messages are collected into a set because their arrival order is not
        // fixed.
        Set<Object> aggregates = Set.of(values(await("/messages", mt(2)), 0), values(await("/messages", mt(2)), 0));
        assertEquals(Set.of(Map.of("temp", List.of(10.0, 30.0, 40.0, 20.0, 2, 30.0)),
                Map.of("gyro", Map.of("x", List.of(1.0, 3.0, 4.0, 2), "y", List.of(2.0, 4.0, 6.0, 2)))), aggregates);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void matchedRulesAreSentAndHandToTheCallback() throws Exception {
        // The matches are awaited in the order gyro, tag, text. The first reading (x 3, temp 35,
        // status off) must therefore match no rule, or the first await would return the wrong rg.
        for (String data : List.of("\"dev1\",\"time\":\"t\",\"data\":{\"gyro\":{\"x\":3,\"y\":0},\"temp\":35,\"status\":\"off\"}",
                "\"dev1\",\"time\":\"t\",\"data\":{\"gyro\":{\"x\":9,\"y\":0}}", "\"dev2\",\"time\":\"t\",\"data\":{\"temp\":35}",
                "\"dev1\",\"time\":\"t\",\"data\":{\"status\":\"on\"}")) {
            client.sendData("[{\"uniqueId\":" + data + "}]");
        }
        for (String[] rule : new String[][]{{"rule-gyro", "gyro alarm", "gyro.x", "9"}, {"rule-tag", "T1 hot", "temp", "35"}, {"rule-text", "status on", "status", "on"}}) {
            // Each type-3 message carries its match in the first entry of "d".
            Map<String, Object> matched = (Map<String, Object>) ((List<?>) await("/messages", mt(3)).get("d")).get(0);
            assertEquals(rule[0], matched.get("rg"));
            // cv maps the attribute path to the value as text, for example "gyro.x" to "9".
            assertEquals(Map.of(rule[2], rule[3]), matched.get("cv"));
            // The callback receives a D2CResponse whose command is the matched rule's text.
            assertEquals(rule[1], ((D2CResponse) callbacks.poll(10, TimeUnit.SECONDS)).getD2cData().getCommand());
        }
    }
}
