package renravan.sdk.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Helpers shared by the SDK: one ObjectMapper, the message time format and the aggregate type
 * flags of an edge attribute (min 1, max 2, sum 4, average 8, count 16, latest value 32).
 */
public class CommonFunc {

    /**
     * One mapper shared by all threads. Jackson allows concurrent reads and writes once it is
     * configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * ISO 8601 in UTC, for example 2026-12-12T10:00:00.000Z.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static ObjectMapper getMapper() {
        return mapper;
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date.toInstant());
    }

    /**
     * A null aggregateType throws on unboxing. For example, 9 sets min and average.
     */
    public static boolean hadMin(Integer aggregateType) {
        return (aggregateType & 1) != 0;
    }

    public static boolean hadMax(Integer aggregateType) {
        return (aggregateType & 2) != 0;
    }

    public static boolean hadAvg(Integer aggregateType) {
        return (aggregateType & 8) != 0;
    }

    public static boolean hadLatestValue(Integer aggregateType) {
        return (aggregateType & 32) != 0;
    }
}
