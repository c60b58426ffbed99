/*
 * Describes one template setting read from JSON: local name, guid, data type and validation text,
 * all kept as strings under keys "ln", "g", "dt" and "dv", with unknown keys ignored.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Settings implements Serializable {

    public static final long serialVersionUID = 17L;
    
    @JsonProperty(value = "ln")
    private String localName;
    
    @JsonProperty(value = "g")
    private String guid;
    
    /**
     * A String here, whereas Attribute and ChildAttribute read their "dt" value as Integer.
     */
    @JsonProperty(value = "dt")
    private String dataType;
    
    @JsonProperty(value = "dv")
    private String dataValidation;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataValidation() {
        return dataValidation;
    }

    public void setDataValidation(String dataValidation) {
        this.dataValidation = dataValidation;
    }

}
