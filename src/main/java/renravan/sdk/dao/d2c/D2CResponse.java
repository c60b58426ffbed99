/*
 * Jackson-mapped envelope that reads a JSON object holding a "cmdType" string and a "data" object,
 * the latter bound into a D2CData; unknown keys are skipped.
 */
package renravan.sdk.dao.d2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class D2CResponse {

    @JsonProperty("cmdType")
    private String cmdType;
    @JsonProperty("data")
    private D2CData d2cData;

    public D2CResponse() {
    }

    public String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public D2CData getD2cData() {
        return d2cData;
    }

    public void setD2cData(D2CData d2cData) {
        this.d2cData = d2cData;
    }

}
