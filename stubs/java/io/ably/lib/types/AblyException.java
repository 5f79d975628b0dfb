/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: its checked exception. */
package io.ably.lib.types;

/** Raised when an Ably operation is refused, such as a history query with bad parameters. */
public class AblyException extends Exception {

    public AblyException(String message) {
        super(message);
    }
}
