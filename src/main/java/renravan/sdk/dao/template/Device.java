package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A device of the template: its uniqueId and its tag, which selects the attributes it sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Serializable {

    public static final long serialVersionUID = 4L;

    @JsonProperty("id")
    private String uniqueId;

    /**
     * getChildAttribute compares this tag with child attribute tags regardless of case.
     */
    @JsonProperty("tg")
    private String tag;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTag() {
        return tag;
    }
}
