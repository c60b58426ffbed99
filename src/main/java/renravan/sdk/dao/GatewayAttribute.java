package renravan.sdk.dao;

import java.util.Vector;

/**
 * The aggregates of one template attribute for one device on an edge client: the attribute's
 * parent ("" for top-level values), its aggregate type (agt) and an AggregateProperty per value
 * name.
 */
public class GatewayAttribute {

    private String parent;
    private Integer aggregateType;
    /**
     * Holds only AggregateProperty objects, and aggregate() casts each one back.
     */
    private Vector<Object> properties;

    public GatewayAttribute(String parent, Integer aggregateType) {
        this.parent = parent;
        this.aggregateType = aggregateType;
        this.properties = new Vector<Object>();
    }

    /**
     * Copies parent and aggregate type, and the properties only when withProperties is true.
     */
    public GatewayAttribute(GatewayAttribute gatewayAttribute, boolean withProperties) {
        this(gatewayAttribute.getParent(), gatewayAttribute.getAggregateType());
        if (withProperties) {
            // The same AggregateProperty objects are now held by both vectors.
            properties.addAll(gatewayAttribute.getProperties());
        }
    }

    public String getParent() {
        return parent;
    }

    public Integer getAggregateType() {
        return aggregateType;
    }

    public Vector<Object> getProperties() {
        return properties;
    }

    public void setProperties(Vector<Object> properties) {
        this.properties = properties;
    }
}
