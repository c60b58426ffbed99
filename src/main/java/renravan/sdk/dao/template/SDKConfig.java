/*
 * Holds SDK settings from the template reply: heartbeat and log sub-objects plus sync and data
 * frequencies, read from keys "hb", "log", "sf" and "df" with unknown keys ignored.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import renravan.sdk.dao.Heartbeat;
import renravan.sdk.dao.Log;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SDKConfig implements Serializable {

    public static final long serialVersionUID = 15L;
    
    @JsonProperty("hb")
    private Heartbeat heartbeat;
    
    @JsonProperty("log")
    private Log log;
    
    /**
     * An Integer here, while Config keeps its "sf" value as a String; both stay null when the key
     * is missing.
     */
    @JsonProperty("sf")
    private Integer syncFrequency;
    
    @JsonProperty("df")
    private Integer dataFrequency;

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public Integer getSyncFrequency() {
        return syncFrequency;
    }

    public void setSyncFrequency(Integer syncFrequency) {
        this.syncFrequency = syncFrequency;
    }

    public Integer getDataFrequency() {
        return dataFrequency;
    }

    public void setDataFrequency(Integer dataFrequency) {
        this.dataFrequency = dataFrequency;
    }

}
