/*
 * Describes one template attribute as read from JSON: parent name, data type, tag, aggregate type,
 * tumbling window and a list of ChildAttribute entries under "d". Response.getAttributes walks
 * these child lists to find the attribute that owns a given local name and tag.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attribute implements Serializable {

    public static final long serialVersionUID = 1L;
    
    @JsonProperty(value = "p")
    private String parent;
    
    @JsonProperty(value = "dt")
    private Integer dataType;
    
    @JsonProperty(value = "tg")
    private String tag;
    
    @JsonProperty(value = "d")
    private ArrayList<ChildAttribute> childAttributes;
    
    /**
     * Primitive int, so a missing "agt" key leaves it at 0 rather than null.
     */
    @JsonProperty(value = "agt")
    private int aggregateType;
    
    @JsonProperty(value = "tw")
    private  String tumblingWindow;

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<ChildAttribute> getChildAttributes() {
        return childAttributes;
    }

    public void setChildAttributes(ArrayList<ChildAttribute> childAttributes) {
        this.childAttributes = childAttributes;
    }

    public int getAggregateType() {
        return aggregateType;
    }

    public void setAggregateType(int aggregateType) {
        this.aggregateType = aggregateType;
    }

    public String getTumblingWindow() {
        return tumblingWindow;
    }


    public void setTumblingWindow(String tumblingWindow) {
        this.tumblingWindow = tumblingWindow;
    }


    /**
     * Kept out of JSON output; joins parent and tag with no separator, e.g. parent "env" and tag
     * "t1" give "envt1", and a null part becomes the text "null".
     */
    @JsonIgnore
    public String getGroupName() {
        return this.parent + this.tag;
    }


}
