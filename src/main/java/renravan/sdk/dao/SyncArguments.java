/*
 * Body of a sync request: the cpId and uniqueId it is for, plus the option flags written under the
 * JSON key "option". The no-argument and two-argument constructors use the all-true defaults of
 * SyncArgumentOption. The eight-argument form builds the flags from primitives, so none of them
 * can be null.
 */
package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/*
* SyncArguments.main entity.
* */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncArguments {

    public static final long serialVersionUID = 19L;

    @JsonProperty("cpId")
    private String cpId;

    @JsonProperty("uniqueId")
    private String uniqueId;

    @JsonProperty("option")
    private SyncArgumentOption syncArgumentOption;

    public SyncArguments() {
        syncArgumentOption = new SyncArgumentOption();
    }

    public SyncArguments(String cpId,String uniqueId) {
        // Calling this() first installs the default option before the ids are set.
        this();
        this.cpId =cpId;
        this.uniqueId=uniqueId;
    }
    /**
     * Does not call this(); it builds its own option through the six-argument constructor, so rule
     * is taken from the caller rather than defaulted.
     */
    public SyncArguments(String cpId,String uniqueId,boolean attribute,boolean setting,boolean protocol,boolean device,boolean sdkConfig,boolean rule) {
        this.cpId=cpId;
        this.uniqueId = uniqueId;
        syncArgumentOption = new SyncArgumentOption(attribute,setting,protocol,device,sdkConfig,rule);
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public SyncArgumentOption getSyncArgumentOption() {
        return syncArgumentOption;
    }

    public void setSyncArgumentOption(SyncArgumentOption syncArgumentOption) {
        this.syncArgumentOption = syncArgumentOption;
    }
}
