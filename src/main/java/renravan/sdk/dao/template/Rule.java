/*
 * Describes one rule read from template JSON: guid, event subscription guid, condition text, the
 * RuleAttribute entries under "att" and command text, each under a short key, with unknown keys
 * ignored.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rule implements Serializable {

    public static final long serialVersionUID = 500L;
    
    @JsonProperty("g")
    private String guid;
    
    @JsonProperty("es")
    private String eventSubscriptionGuid;
    
    /**
     * Kept as raw text; nothing in this class parses or checks it.
     */
    @JsonProperty("con")
    private String conditionText;
    
    /**
     * Stays null if "att" is absent from the JSON, so callers must check before iterating.
     */
    @JsonProperty("att")
    private ArrayList<RuleAttribute> ruleAttributes;
    
    /**
     * Also raw text, read from "cmd" and not parsed here.
     */
    @JsonProperty("cmd")
    private String commandText;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEventSubscriptionGuid() {
        return eventSubscriptionGuid;
    }

    public void setEventSubscriptionGuid(String eventSubscriptionGuid) {
        this.eventSubscriptionGuid = eventSubscriptionGuid;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public ArrayList<RuleAttribute> getRuleAttributes() {
        return ruleAttributes;
    }

    public void setRuleAttributes(ArrayList<RuleAttribute> ruleAttributes) {
        this.ruleAttributes = ruleAttributes;
    }

    public String getCommandText() {
        return commandText;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

}
