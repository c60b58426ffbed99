/*
 * Holds the five string fields of a device-to-cloud data item (unique id, command, value, ack and
 * ack id) as a Jackson-mapped bean that ignores unknown JSON keys. It can be filled field by
 * field, all at once through the five-argument constructor, or copied from a D2CData.
 */
package renravan.sdk.dao.d2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudResponse {

    private String uniqueid;
    private String command;
    private String value;
    private String ack;
    private String ackid;

    /**
     * No-argument constructor for Jackson; every field starts null until set.
     */
    public CloudResponse() {

    }

    public CloudResponse(String uniqueid, String command, String value, String ack, String ackid) {
        super();
        this.uniqueid = uniqueid;
        this.command = command;
        this.value = value;
        this.ack = ack;
        this.ackid = ackid;
    }

    /**
     * Copies each of the five fields from the given D2CData through its getters; d2cData must not
     * be null, since the first getter call would throw.
     */
    public CloudResponse(D2CData d2cData) {
        this.uniqueid = d2cData.getUniqueId();
        this.command = d2cData.getCommand();
        this.value = d2cData.getValue();
        this.ack = d2cData.getAck();
        this.ackid = d2cData.getAckId();
    }

    public String getUniqueId() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public String getAckId() {
        return ackid;
    }

    public void setAckid(String ackid) {
        this.ackid = ackid;
    }

}
