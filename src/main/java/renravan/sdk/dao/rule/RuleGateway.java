/*
 * Carries one gateway's entry in a rule message: its id, time, rule and subscription identifiers,
 * condition text, the attribute data maps under "d" and matched values under "cv", all bound to
 * short JSON keys. Both constructors start the two collections empty, so an instance that was
 * never filled serialises them as an empty array and an empty object rather than null.
 */
package renravan.sdk.dao.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleGateway implements Serializable {

    public static final long serialVersionUID = 7L;

    @JsonProperty("id")
    private String uniqueId;

    @JsonProperty("dt")
    private String dTime;

    @JsonProperty("rg")
    private String ruleGuid;

    @JsonProperty("sg")
    private String subscription;

    @JsonProperty("ct")
    private String conditionText;

    /**
     * Raw maps typed only as Map; the nine-argument RuleSDKToHub constructor replaces this list
     * with a one-element list holding the first machine-data "data" map.
     */
    @JsonProperty("d")
    private ArrayList<Map> ruleGatewayAttributesMap;

    /**
     * Untyped keys and values; it starts empty and changes only through its setter or by a caller
     * mutating the returned map.
     */
    @JsonProperty("cv")
    private Map<Object, Object> ruleMatchedGatewayAttributes;

    public RuleGateway() {
        ruleGatewayAttributesMap = new ArrayList<Map>();
        ruleMatchedGatewayAttributes = new HashMap<>();
    }

    /**
     * Used by RuleSDKToHub with the gateway's id and time; rule guid, subscription and condition
     * text stay null until set.
     */
    public RuleGateway(String uniqueId, String dTime) {
        super();
        this.uniqueId = uniqueId;
        this.dTime = dTime;
        this.ruleGatewayAttributesMap = new ArrayList<Map>();
        this.ruleMatchedGatewayAttributes = new HashMap<>();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getdTime() {
        return dTime;
    }

    public void setdTime(String dTime) {
        this.dTime = dTime;
    }

    public String getRuleGuid() {
        return ruleGuid;
    }

    public void setRuleGuid(String ruleGuid) {
        this.ruleGuid = ruleGuid;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public ArrayList<Map> getRuleGatewayAttributesMap() {
        return ruleGatewayAttributesMap;
    }

    public void setRuleGatewayAttributesMap(ArrayList<Map> ruleGatewayAttributesMap) {
        this.ruleGatewayAttributesMap = ruleGatewayAttributesMap;
    }
    public Map<Object, Object> getRuleMatchedGatewayAttributes() {
        return ruleMatchedGatewayAttributes;
    }

    public void setRuleMatchedGatewayAttributes(Map<Object, Object> ruleMatchedGatewayAttributes) {
        this.ruleMatchedGatewayAttributes = ruleMatchedGatewayAttributes;
    }
}
