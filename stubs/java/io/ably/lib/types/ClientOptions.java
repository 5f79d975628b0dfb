/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: client options. */
package io.ably.lib.types;

/** Options of one AblyRealtime client. */
public class ClientOptions {

    /** Whether this client's own published messages are delivered to its own subscribers. */
    public boolean echoMessages = true;
}
