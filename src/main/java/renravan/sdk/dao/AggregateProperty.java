/*
 * Keeps running statistics for one value name: addValue folds each number into all six, and the
 * copying constructor makes a snapshot with sum and count plus only the statistics its aggregate
 * type selects.
 */
package renravan.sdk.dao;

import renravan.sdk.common.CommonFunc;

/**
 * The aggregate of one value name of one device within a tumbling window.
 */
public class AggregateProperty {

    private String uniqueId;
    private String localName;
    private String tag;
    private Double min;
    private Double max;
    /**
     * sum and count start at zero so the first addValue can add to them; the other statistics stay
     * null until then.
     */
    private Double sum = 0.0;
    private Double average;
    private Integer count = 0;
    private Double latestValue;

    public AggregateProperty(String uniqueId, String localName, String tag) {
        this.uniqueId = uniqueId;
        this.localName = localName;
        this.tag = tag;
    }

    /**
     * Copies names, sum and count, and the other values only where aggregateType flags them.
     */
    public AggregateProperty(AggregateProperty aggregateProperty, Integer aggregateType) {
        this(aggregateProperty.getUniqueId(), aggregateProperty.getLocalName(), aggregateProperty.getTag());
        this.sum = aggregateProperty.getSum();
        this.count = aggregateProperty.getCount();
        // Example: aggregateType 9 is min 1 plus average 8, so min and average are copied while
        // max and latestValue become null. A null aggregateType throws NullPointerException when
        // CommonFunc unboxes it.
        this.min = CommonFunc.hadMin(aggregateType) ? aggregateProperty.getMin() : null;
        this.max = CommonFunc.hadMax(aggregateType) ? aggregateProperty.getMax() : null;
        this.average = CommonFunc.hadAvg(aggregateType) ? aggregateProperty.getAverage() : null;
        this.latestValue = CommonFunc.hadLatestValue(aggregateType) ? aggregateProperty.getLatestValue() : null;
    }

    /**
     * Adds one value to min, max, sum, count, average and latest value.
     */
    public void addValue(double value) {
        // count 0 marks the first value, which becomes both min and max while they are still null.
        // Example: adding 3 then 5 gives min 3, max 5, sum 8, count 2, average 4.0 and latest
        // value 5.
        min = count == 0 ? value : Math.min(min, value);
        max = count == 0 ? value : Math.max(max, value);
        sum += value;
        count++;
        average = sum / count;
        latestValue = value;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getLocalName() {
        return localName;
    }

    public String getTag() {
        return tag;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public Double getSum() {
        return sum;
    }

    public Double getAverage() {
        return average;
    }

    public Integer getCount() {
        return count;
    }

    public Double getLatestValue() {
        return latestValue;
    }
}
