/*
 * Checks rule conditions against current property values and reports each match to the hub.
 * evaluateRule first narrows the rules with findRulesForProperty. For each rule it rewrites the
 * condition into JavaScript, with every property replaced by a variable bound through bindOperand,
 * and evaluates it. On a true result it writes the matched values and subscription into the shared
 * RuleSDKToHub and calls sendMessage. That stamps the rule onto every gateway, may fire the D2C
 * callback with the rule's command, and sends the serialized object.
 */
package renravan.sdk.service;

import renravan.sdk.Listener.SenderService;
import renravan.sdk.common.CommonFunc;
import renravan.sdk.common.CustomLogger;
import renravan.sdk.dao.Property;
import renravan.sdk.dao.d2c.D2CData;
import renravan.sdk.dao.d2c.D2CResponse;
import renravan.sdk.dao.rule.RuleGateway;
import renravan.sdk.dao.rule.RuleSDKToHub;
import renravan.sdk.dao.template.Rule;
import renravan.sdk.dao.template.RuleAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleEvaluator {

    private Logger logger = LoggerFactory.getLogger(RuleEvaluator.class);

    private List<Rule> rules;
    private List<Property> properties;
    private String parent;
    private SenderService senderService;

    /**
     * Shared outgoing message, changed on every match and reused for later rules. Its gateway list
     * must hold at least one entry, because matches write to and read from index 0.
     */
    RuleSDKToHub ruleSDKToHub = null;

    public RuleEvaluator(List<Rule> rules, List<Property> properties, RuleSDKToHub ruleSDKToHub, String parent, SenderService senderService) {
        this.rules = rules;
        this.properties = properties;
        this.parent = parent;
        this.senderService = senderService;
        this.ruleSDKToHub = ruleSDKToHub;
    }

    public void evaluateRule(String cpId, String uniqueId) {

        String ruleConditionText = null;
        String conditionText = null;
        String replaceConditionText = null;
        String propertyName = null;
        String propertyValue = null;
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("javascript");
        ArrayList<Rule> rulesToBeEvaluatedList = findRulesForProperty();

        for (Rule rule : rulesToBeEvaluatedList) {
            conditionText = rule.getConditionText();
            ruleConditionText = conditionText;
            // Restarts for each rule, so the Nth property is always bound as __ruleOperandN
            // whether or not the text names it; the engine is shared, so later rules overwrite
            // earlier bindings.
            int operandIndex = 0;
            // The properties that this rule's text names, reported when it matches.
            Map<Object, Object> matchedAttributes = new HashMap<>();

            for (Property property : properties) {
                // With parent "gw", tag "T1" and local name "temp" this gives "T1#gw.temp". With
                // tag "" it gives "gw.temp". With no parent it is just "temp", even when a tag is
                // set.
                if (parent == null || parent.length() == 0)
                    propertyName = property.getLocalName();
                else if (!"".equals(property.getTag()))
                    propertyName = property.getTag() + "#" + parent + "." + property.getLocalName();
                else
                    propertyName = parent + "." + property.getLocalName();

                // Text searched for in the condition. It differs from propertyName only when there
                // is a tag but no parent: "T1#temp" is searched, while "temp" is the key used for
                // matched attributes.
                if ("".equals(property.getTag()))
                    replaceConditionText = propertyName;
                else if (parent == null || parent.length() == 0)
                    replaceConditionText = property.getTag() + "#" + property.getLocalName();
                else
                    replaceConditionText = property.getTag() + "#" + parent + "." + property.getLocalName();
                propertyValue = property.getValue();
                // The value goes in as a bound variable name such as __ruleOperand0, not as
                // spliced script text. Only whole names are replaced, so "temp" is left inside
                // "temperature"; a null value goes in as null.
                Matcher operandMatcher = Pattern.compile("\\b" + Pattern.quote(replaceConditionText) + "\\b").matcher(conditionText);
                if (operandMatcher.find()) {
                    matchedAttributes.put(propertyName, propertyValue);
                }
                // Every property is bound, matched or not. If no engine was obtained, bindOperand
                // hands back the raw value, which is then spliced in as literal text.
                conditionText = operandMatcher.replaceAll(Matcher.quoteReplacement(String.valueOf(bindOperand(engine, operandIndex++, property.getValue()))));
            }
            // Rewrites rule syntax into JavaScript. Operands were already replaced, so bound names
            // are not affected by this, and OR and AND inside a word such as "ERROR" stay.
            conditionText = conditionText.replaceAll(" = ", " == ").replaceAll("\\bOR\\b", "||").replaceAll("\\bAND\\b", "&&");
            try {
                // A non-Boolean result, or a missing engine, raises something other than
                // ScriptException. The second catch logs it, so one bad rule does not stop the
                // loop; failures inside sendMessage end up there too.
                boolean result = (boolean) engine.eval(conditionText);

                if (result) {
                    CustomLogger.writeInfoLog(logger, "INFO_EE01", cpId, uniqueId);
                    // Only the first gateway gets the matched attributes and subscription. The
                    // rule guid and the original, unrewritten rule text reach every gateway in
                    // sendMessage.
                    ruleSDKToHub.getGateways().get(0).setRuleMatchedGatewayAttributes(matchedAttributes);
                    ruleSDKToHub.getGateways().get(0).setSubscription(rule.getEventSubscriptionGuid());
                    sendMessage(rule.getGuid(), ruleConditionText);
                } else {
                    CustomLogger.writeInfoLog(logger, "INFO_EE02", cpId, uniqueId);
                }
            } catch (ScriptException e) {
                CustomLogger.writeErrorLog(logger, "ERR_SD01", cpId, uniqueId, "Error in RuleEvaluator.evaluateRule() : " + e.getMessage());
            } catch (Exception e) {
                CustomLogger.writeErrorLog(logger, "ERR_SD01", cpId, uniqueId, "Error in RuleEvaluator.evaluateRule() : " + e.getMessage());
            }
        }
    }

    /**
     * Binds a trimmed "true" or "false" as a Boolean, and any text Double.valueOf accepts as a
     * number. For example, " 42 " at index 3 becomes 42.0 under "__ruleOperand3". Anything else is
     * bound as the original untrimmed string. Returns the bound name for splicing.
     */
    private String bindOperand(ScriptEngine engine, int index, String value) {
        if (engine == null || value == null) {
            return value;
        }
        String name = "__ruleOperand" + index;
        Object operand;
        String trimmed = value.trim();
        if ("true".equals(trimmed) || "false".equals(trimmed)) {
            operand = Boolean.valueOf(trimmed);
        } else {
            try {
                operand = Double.valueOf(trimmed);
            } catch (NumberFormatException e) {
                operand = value;
            }
        }
        engine.put(name, operand);
        return name;
    }

    /**
     * For "T1#gw.temp > 30" the tag is "T1" and the remainder "gw.temp > 30" must contain a
     * property's local name. Text without '#' uses tag "" and the whole text. A rule with no
     * attributes ("att") is never selected. Duplicates are skipped.
     */
    private ArrayList<Rule> findRulesForProperty() {

        ArrayList<Rule> ruleList = new ArrayList<Rule>();
        for (Rule rule : rules) {
            String ruleTag = "";
            String ruleLocalName = "";
            if (rule.getConditionText().trim().contains("#"))
                ruleTag = rule.getConditionText().trim().split("#")[0];
            // The tag is everything before the first '#', and the remainder is the piece after it,
            // up to any second '#'. Text with no '#' has no index 1, so the caught exception falls
            // back to the whole text.
            try {
                ruleLocalName = rule.getConditionText().trim().split("#")[1];
            } catch (Exception ex) {
                ruleLocalName = rule.getConditionText().trim();
            }
            if (ruleTag == null)
                ruleTag = "";
            for (RuleAttribute ruleAttribute : rule.getRuleAttributes()) {
                for (Property property : properties) {
                    // Because this is a substring test, a property "temp" also selects a rule
                    // written against "temperature".
                    if ((ruleTag.equals(property.getTag())) && (ruleLocalName.contains(property.getLocalName()))) {
                        if (!ruleList.contains(rule)) {
                            ruleList.add(rule);
                        }
                    }
                }
            }
        }
        return ruleList;
    }

    private void sendMessage(String ruleGuid, String conditionText) throws Exception {

        for (RuleGateway vRuleGateway : ruleSDKToHub.getGateways()) {
            vRuleGateway.setRuleGuid(ruleGuid);
            vRuleGateway.setConditionText(conditionText);
        }

        String commandText = getRuleCommand(rules, ruleGuid);

        //Call D2C callback here
        if (senderService.getCallbackClass() != null && commandText != null) {
            D2CResponse d2CResponse = new D2CResponse();
            D2CData d2CData = new D2CData(ruleSDKToHub.getGateways().get(0).getUniqueId(), commandText, null, "false", null);
            d2CResponse.setD2cData(d2CData);
            senderService.getCallbackClass().deviceCallback(d2CResponse);
        }
        senderService.send(CommonFunc.getMapper().writeValueAsString(ruleSDKToHub), false);
    }

    /**
     * Returns the command text of the first rule whose guid matches. Returns null when either
     * argument is null or no guid matches.
     */
    private String getRuleCommand(List<Rule> ruleList, String ruleGuid) {

        if (ruleList != null && ruleGuid != null) {
            for (Rule vRule : ruleList) {
                if (ruleGuid.equals(vRule.getGuid())) {
                    return vRule.getCommandText();
                }
            }
        }
        return null;
    }
}
