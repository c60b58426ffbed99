/*
 * Carries one command's fields, which Jackson reads from JSON keys of the same names; unknown keys
 * are ignored, so extra fields in the payload don't fail the read. Every field is text, ack
 * included.
 */
package renravan.sdk.dao.d2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "data" of a D2CResponse: the device a command is for, the command text and its ack fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class D2CData {

    @JsonProperty("uniqueId")
    private String uniqueId;
    @JsonProperty("command")
    private String command;
    @JsonProperty("value")
    private String value;
    @JsonProperty("ack")
    private String ack;
    @JsonProperty("ackId")
    private String ackId;

    /**
     * Jackson creates the object through this constructor, then fills the annotated fields.
     */
    public D2CData() {
    }

    public D2CData(String uniqueId, String command, String value, String ack, String ackId) {
        this.uniqueId = uniqueId;
        this.command = command;
        this.value = value;
        this.ack = ack;
        this.ackId = ackId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCommand() {
        return command;
    }

    public String getValue() {
        return value;
    }

    public String getAck() {
        return ack;
    }

    public String getAckId() {
        return ackId;
    }
}
