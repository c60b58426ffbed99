package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The "log" settings of SDKConfig. The SDK reads none of its keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Log implements Serializable {

    /**
     * A fixed version, so a serialized form keeps matching this class.
     */
    public static final long serialVersionUID = 21L;
}
