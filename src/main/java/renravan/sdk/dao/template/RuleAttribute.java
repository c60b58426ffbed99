/*
 * Holds the attribute guids of a rule entry, read from key "g".
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleAttribute implements Serializable {

    public static final long serialVersionUID = 501L;

    /**
     * ACCEPT_SINGLE_VALUE_AS_ARRAY lets Jackson read either "g":"a1" or "g":["a1","a2"]; a single
     * string becomes a one-element list.
     */
    @JsonProperty("g")
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    private ArrayList<String> attributeguid;

    public ArrayList<String> getAttributeguid() {
        return attributeguid;
    }

    public void setAttributeguid(ArrayList<String> attributeguid) {
        this.attributeguid = attributeguid;
    }


}
