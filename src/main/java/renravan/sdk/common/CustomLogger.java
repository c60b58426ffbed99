package renravan.sdk.common;

import org.slf4j.Logger;

/**
 * Writes the SDK's log lines through the caller's logger: the code, the client's cpId and
 * uniqueId, and for errors a message.
 */
public class CustomLogger {

    public static void writeInfoLog(Logger logger, String code, String cpId, String uniqueId) {
        // slf4j fills the braces in order, and the error message comes last.
        logger.info("{} [cpId: {}, uniqueId: {}]", code, cpId, uniqueId);
    }

    public static void writeErrorLog(Logger logger, String code, String cpId, String uniqueId, String message) {
        logger.error("{} [cpId: {}, uniqueId: {}] {}", code, cpId, uniqueId, message);
    }
}
