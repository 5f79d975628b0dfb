/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: a channel message. */
package io.ably.lib.types;

/** One message on a channel: an event name and its payload. */
public class Message {

    /**
     * Ably's Message also has id, clientId and timestamp; this stub has none.
     */
    public String name;
    public Object data;
}
