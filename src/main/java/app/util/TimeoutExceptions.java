/*
 * Creates a new InterruptedByTimeoutException on each call, for callers to throw.
 */
package app.util;

import java.nio.channels.InterruptedByTimeoutException;

public final class TimeoutExceptions {
    public static InterruptedByTimeoutException newTimeoutException() {
        return new InterruptedByTimeoutException();
    }
}
