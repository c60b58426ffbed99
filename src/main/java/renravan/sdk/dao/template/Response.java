/*
 * Holds the template reply read from JSON: company id, template guid, response code, edge flag,
 * SDK config, devices, attributes, settings, rules, protocol and auth type, each under a short
 * key. Two lookups run over the loaded lists: getDevice finds a device by unique id, and
 * getAttributes finds the attribute whose children contain a given local name and tag. Both return
 * the first match in list order or null, and both need their list to have been read, since a null
 * list throws.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response implements Serializable {

    public static final long serialVersionUID = 14L;

    /**
     * Named codes 0 to 6 for the "rc" value; this class stores responseCode as read and never
     * compares it to them.
     */
    public static final int OK = 0;

    public static final int DEVICE_NOT_REGISTERED = 1;

    public static final int AUTO_REGISTER = 2;

    public static final int DEVICE_NOT_FOUND = 3;

    public static final int DEVICE_INACTIVE = 4;

    public static final int OBJECT_MOVED = 5;

    public static final int CPID_NOT_FOUND = 6;

    @JsonProperty("cpId")
    private String cpId;

    @JsonProperty("dtg")
    private String deviceTemplateGuid;

    @JsonProperty("rc")
    private Integer responseCode;

    @JsonProperty("ee")
    private Boolean edgeEnable;

    @JsonProperty("sc")
    private SDKConfig sdkConfig;

    @JsonProperty("d")
    private ArrayList<Device> devices;

    @JsonProperty("att")
    private ArrayList<Attribute> attributes;

    @JsonProperty("set")
    private ArrayList<Settings> settings;

    @JsonProperty("r")
    private ArrayList<Rule> rules;

    @JsonProperty("p")
    private Protocol protocol;

    @JsonProperty("at")
    private Integer authType;


    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getDeviceTemplateGuid() {
        return deviceTemplateGuid;
    }

    public void setDeviceTemplateGuid(String deviceTemplateGuid) {
        this.deviceTemplateGuid = deviceTemplateGuid;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public Boolean getEdgeEnable() {
        return edgeEnable;
    }

    public void setEdgeEnable(Boolean edgeEnable) {
        this.edgeEnable = edgeEnable;
    }

    public SDKConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SDKConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    public ArrayList<Settings> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<Settings> settings) {
        this.settings = settings;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public ArrayList<Rule> getRules() {
        return rules;
    }

    public void setRules(ArrayList<Rule> rules) {
        this.rules = rules;
    }

    /**
     * Compares with uniqueId.equals, so a null argument throws as soon as the list is non-empty,
     * while a device with a null id is simply skipped.
     */
    public Device getDevice(String uniqueId) {
        for (Device device : devices) {
            if (uniqueId.equals(device.getUniqueId())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Get Attribute by parent name, local name, tag name
     *
     * @param parentName
     * @param localName
     * @param tagName
     * @return
     */
    public Attribute getAttributes(String parentName, String localName, String tagName) {

        // A non-empty parent name must equal the attribute's parent exactly, while local name and
        // tag match ignoring case; e.g. parent "env", local name "TEMP" and tag "t1" match a child
        // "temp"/"T1" under parent "env". The result is the owning Attribute, not the matching
        // ChildAttribute.
        if (parentName != null && !parentName.equals("")) {
            for (Attribute attribute : attributes) {
                if (parentName.equals(attribute.getParent())) {
                    for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
                        // The calls are made on the child's fields, so a child with a null local
                        // name or tag throws, as does an attribute with a null child list; a null
                        // localName argument simply never matches.
                        if (childAttribute.getLocalName().equalsIgnoreCase(localName) &&
                                childAttribute.getTag().equalsIgnoreCase(tagName)) {
                            return attribute;
                        }
                    }
                }
            }
        } else {
            // A null or empty parent name searches only attributes whose parent is exactly the
            // empty string; attributes with a null parent are skipped here.
            for (Attribute attribute : attributes) {
                if ("".equals(attribute.getParent())) {
                    for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
                        if (childAttribute.getLocalName().equalsIgnoreCase(localName) &&
                                childAttribute.getTag().equalsIgnoreCase(tagName)) {
                            return attribute;
                        }
                    }
                }
            }
        }
        // Reached when no child matched in whichever branch ran.
        return null;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }
}
