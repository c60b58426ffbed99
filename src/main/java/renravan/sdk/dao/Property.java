package renravan.sdk.dao;

/**
 * One value handed to RuleEvaluator: its local name, the device tag and the value as text.
 */
public class Property {

    private String localName;
    private String tag;
    private String value;

    public Property(String localName, String tag, String value) {
        this.localName = localName;
        this.tag = tag;
        // The value comes from String.valueOf, so 12 arrives as "12" and 1.5 as "1.5".
        this.value = value;
    }

    public String getLocalName() {
        return localName;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
