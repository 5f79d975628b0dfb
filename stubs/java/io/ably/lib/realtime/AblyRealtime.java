/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: an in-process realtime client. */
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * A realtime client. The Ably service cannot be reached, so channels are shared in memory by
 * every client of this process.
 */
public class AblyRealtime {

    public final ClientOptions options = new ClientOptions();
    public final Channels channels = new Channels();

    /** The key is not checked, since no service is contacted. */
    public AblyRealtime(String key) throws AblyException {
    }

    /** Ends this client's subscriptions on every channel it has used. */
    public void close() {
        // Only subscriptions end and the channel history stays in process memory, whereas Ably's
        // close also closes the client's connection.
        synchronized (channels) {
            for (Channel channel : channels.byName.values()) {
                channel.unsubscribeClient();
            }
        }
    }

    /** This client's channels, one Channel object per name. */
    public class Channels {

        private final Map<String, Channel> byName = new HashMap<String, Channel>();

        /** Returns this client's Channel for name, creating it on first use. */
        public synchronized Channel get(String name) {
            Channel channel = byName.get(name);
            if (channel == null) {
                channel = new Channel(AblyRealtime.this, name);
                byName.put(name, channel);
            }
            return channel;
        }
    }
}
