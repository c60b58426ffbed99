/*
 * Describes one child entry inside an Attribute: local name, data type, validation text, tag and
 * tumbling window read from short JSON keys, plus a sequence number and an aggregate type that are
 * kept out of JSON and set only through their setters.
 */
package renravan.sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildAttribute implements Serializable {

    public static final long serialVersionUID = 2L;
    
    @JsonProperty(value = "ln")
    private String localName;
    
    @JsonProperty(value = "dt")
    private Integer dataType;

    @JsonProperty(value = "dv")
    private String dataValidation;

    @JsonProperty(value = "tg")
    private String tag;

    /**
     * Ignored by Jackson in both directions, so it is null after reading JSON until setcSeq is
     * called.
     */
    @JsonIgnore
    private Integer cSeq;

    /**
     * Unlike the aggregate type on Attribute, this one is not read from "agt"; it stays 0 until
     * set.
     */
    @JsonIgnore
    private int aggregateType;

    @JsonProperty(value = "tw")
    private String tumblingWindow;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getDataValidation() {
        return dataValidation;
    }

    public void setDataValidation(String dataValidation) {
        this.dataValidation = dataValidation;
    }
    
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getcSeq() {
        return cSeq;
    }

    public void setcSeq(Integer cSeq) {
        this.cSeq = cSeq;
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
     * Joins local name and tag with no separator, e.g. "temp" and "t1" give "tempt1"; a null part
     * becomes the text "null".
     */
    @JsonIgnore
    public String getGroupName() {
        return this.localName + this.tag;
    }

}
