/*
 * Holds one setting read from JSON, the sync frequency under key "sf", kept as a string; unknown
 * keys are ignored.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Config implements Serializable {

    public static final long serialVersionUID = 3L;
    
    @JsonProperty(value = "sf")
    private String syncFrequency;

    public String getSyncFrequency() {
        return syncFrequency;
    }

    public void setSyncFrequency(String syncFrequency) {
        this.syncFrequency = syncFrequency;
    }


}
