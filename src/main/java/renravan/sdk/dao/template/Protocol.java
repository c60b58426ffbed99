package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where the client connects: the MQTT host and port, its client id and, when the hub asks for
 * them, user name and password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Protocol implements Serializable {

    public static final long serialVersionUID = 13L;

    @JsonProperty("h")
    private String host;

    /**
     * Joined into the broker URI after the host.
     */
    @JsonProperty("p")
    private Integer port;

    /**
     * Used as the MQTT client id.
     */
    @JsonProperty("id")
    private String id;

    /**
     * A null user name or password is left off the connect options.
     */
    @JsonProperty("un")
    private String userName;

    @JsonProperty("pwd")
    private String password;

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
