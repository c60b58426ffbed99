/*
 * Flags that choose which parts a sync request asks for: attribute, setting, protocol, device,
 * sdkConfig and rule. They are serialized by Jackson under those same names. The three
 * constructors differ in how rule is set: the no-argument form sets it true, the five-argument
 * form false, and the six-argument form takes it as given.
 */
package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/*
* Options of a sync request.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncArgumentOption {

    public static final long serialVersionUID = 18L;

    @JsonProperty("attribute")
    private Boolean attribute;

    @JsonProperty("setting")
    private Boolean setting;

    @JsonProperty("protocol")
    private Boolean protocol;

    @JsonProperty("device")
    private Boolean device;

    @JsonProperty("sdkConfig")
    private Boolean sdkConfig;

    @JsonProperty("rule")
    private Boolean rule;


    //  Default all Property is true.
    public SyncArgumentOption() {
        this.attribute = true;
        this.setting = true;
        this.protocol = true;
        this.device = true;
        this.sdkConfig = true;
        this.rule = true;
    }

    /**
     * Unlike the no-argument constructor, this one sets rule to false, so callers that want rule
     * data must use the six-argument form or setRule. Boxed arguments are stored as given, so a
     * null flag stays null.
     */
    public SyncArgumentOption(Boolean attribute, Boolean setting, Boolean protocol, Boolean device, Boolean sdkConfig) {
        this.attribute = attribute;
        this.setting = setting;
        this.protocol = protocol;
        this.device = device;
        this.sdkConfig = sdkConfig;
        this.rule = false;
    }

    /**
     * Every flag is taken from the caller; none is defaulted.
     */
    public SyncArgumentOption(Boolean attribute, Boolean setting, Boolean protocol, Boolean device, Boolean sdkConfig, Boolean rule) {
        this.attribute = attribute;
        this.setting = setting;
        this.protocol = protocol;
        this.device = device;
        this.sdkConfig = sdkConfig;
        this.rule = rule;
    }

    public Boolean getAttribute() {
        return attribute;
    }

    public void setAttribute(Boolean attribute) {
        this.attribute = attribute;
    }

    public Boolean getSetting() {
        return setting;
    }

    public void setSetting(Boolean setting) {
        this.setting = setting;
    }

    public Boolean getProtocol() {
        return protocol;
    }

    public void setProtocol(Boolean protocol) {
        this.protocol = protocol;
    }


    public Boolean getDevice() {
        return device;
    }

    public void setDevice(Boolean device) {
        this.device = device;
    }

    public Boolean getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(Boolean sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public Boolean getRule() {
        return rule;
    }

    public void setRule(Boolean rule) {
        this.rule = rule;
    }
}
