/*
 * Describes the SDK inside outgoing messages as JSON l, v and e, holding language, version and
 * environment strings. The same instance can be shared by several messages, since SDKToHub copies
 * the reference.
 */
package renravan.sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/*
*  @Sdk --Sdk Entity
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sdk {

    public static final long serialVersionUID = 102L;

    @JsonProperty("l")
    private String lang;
    @JsonProperty("v")
    private String ver;
    @JsonProperty("e")
    private String env;

    /**
     * The only constructor requires all three values; there is no no-argument form.
     */
    public Sdk(String lang, String ver, String env) {
        this.lang = lang;
        this.ver = ver;
        this.env = env;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
