/*
 * Checks that RuleEvaluator tests a top-level rule condition against property values. Matched
 * attributes are written into the RuleSDKToHub gateway's rule-matched map.
 */
package renravan.sdk.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import renravan.sdk.common.CommonFunc;
import renravan.sdk.dao.Gateway;
import renravan.sdk.dao.Property;
import renravan.sdk.dao.rule.RuleSDKToHub;
import renravan.sdk.dao.template.Rule;

public class RuleEvaluatorTest {

    /** What a top-level rule's match reports; empty when it doesn't match. */
    private Map<Object, Object> matched(String condition, Property... properties) throws Exception {
        // Writing the condition as a JSON string escapes its quotes. "att":[{}] gives the rule one
        // empty attribute entry.
        Rule rule = CommonFunc.getMapper().readValue("{\"g\":\"r\",\"att\":[{}],\"con\":" + CommonFunc.getMapper().writeValueAsString(condition) + "}", Rule.class);
        RuleSDKToHub ruleSDKToHub = new RuleSDKToHub("cp1", "t", "dtg", null, new Gateway("dev1", "t"), null, null, "[]", "dev1");
        new RuleEvaluator(List.of(rule), Arrays.asList(properties), ruleSDKToHub, "", null).evaluateRule("cp1", "dev1");
        return ruleSDKToHub.getGateways().get(0).getRuleMatchedGatewayAttributes();
    }

    @Test
    public void namesAndWordsAreReplacedWhole() throws Exception {
        // The status property with a null value sits beside the condition without being reported.
        // Values are reported as strings.
        assertEquals(Map.of("temp", "35"), matched("temp > 30", new Property("temp", "", "35"), new Property("status", "", null)));
        // Replacing whole names keeps "temp" from altering "temperature", so both are read with
        // their own values.
        assertEquals(Map.of("temp", "35", "temperature", "20"),
                matched("temperature < 30 AND temp > 30", new Property("temp", "", "35"), new Property("temperature", "", "20")));
        // A quoted string in the condition is compared with the text value.
        assertEquals(Map.of("status", "ERROR"), matched("status = \"ERROR\"", new Property("status", "", "ERROR")));
    }
}
