/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: a channel shared in memory. */
package io.ably.lib.realtime;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client's view of a named channel. The history and subscriptions of a name are shared by
 * every client in the process; delivery is synchronous, on the publishing thread.
 */
public class Channel {

    /** Receives the messages published on a channel. */
    public interface MessageListener {
        void onMessage(Message message);
    }

    /** A listener together with the client that subscribed it. */
    private static final class Subscription {
        final AblyRealtime client;
        final MessageListener listener;

        Subscription(AblyRealtime client, MessageListener listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    /** History and subscriptions of one channel name; guarded by its own lock. */
    private static final class SharedState {
        final List<Message> history = new ArrayList<Message>();
        final List<Subscription> subscriptions = new ArrayList<Subscription>();
    }

    private static final Map<String, SharedState> STATES = new HashMap<String, SharedState>();

    private final AblyRealtime client;
    private final SharedState state;

    Channel(AblyRealtime client, String name) {
        this.client = client;
        synchronized (STATES) {
            SharedState existing = STATES.get(name);
            if (existing == null) {
                existing = new SharedState();
                STATES.put(name, existing);
            }
            this.state = existing;
        }
    }

    /** Delivers every later message of this channel to listener. */
    public void subscribe(MessageListener listener) throws AblyException {
        synchronized (state) {
            state.subscriptions.add(new Subscription(client, listener));
        }
    }

    /** Removes the listeners that this channel's client subscribed. */
    void unsubscribeClient() {
        synchronized (state) {
            for (int i = state.subscriptions.size() - 1; i >= 0; i--) {
                if (state.subscriptions.get(i).client == client) {
                    state.subscriptions.remove(i);
                }
            }
        }
    }

    /**
     * Appends a message to the history and delivers it to the listeners of other clients, and to
     * this client's own listeners only when its options.echoMessages is true.
     */
    public void publish(String name, Object data) throws AblyException {
        // Only name and data are set, while messages from Ably also carry an id and a timestamp
        // assigned by the service.
        Message message = new Message();
        message.name = name;
        message.data = data;
        List<MessageListener> targets = new ArrayList<MessageListener>();
        synchronized (state) {
            state.history.add(message);
            for (Subscription subscription : state.subscriptions) {
                if (subscription.client != client || client.options.echoMessages) {
                    targets.add(subscription.listener);
                }
            }
        }
        // An exception from a listener reaches the publisher and skips the remaining listeners;
        // Ably calls listeners on its own thread instead.
        for (MessageListener listener : targets) {
            listener.onMessage(message);
        }
    }

    /**
     * Returns one page of history. "direction" is "backwards" (default, newest first) or
     * "forwards" (oldest first); "limit" (default 100) caps the page, so backwards
     * gives the newest messages and forwards the oldest.
     */
    public PaginatedResult<Message> history(Param[] params) throws AblyException {
        boolean forwards = false;
        int limit = 100;
        if (params != null) {
            for (Param param : params) {
                if ("direction".equals(param.key)) {
                    forwards = "forwards".equals(param.value);
                } else if ("limit".equals(param.key)) {
                    limit = Integer.parseInt(param.value);
                }
            }
        }
        Message[] all;
        synchronized (state) {
            all = state.history.toArray(new Message[0]);
        }
        final Message[] page = new Message[Math.min(limit, all.length)];
        for (int i = 0; i < page.length; i++) {
            page[i] = forwards ? all[i] : all[all.length - 1 - i];
        }
        // The result is a single page with no way to reach older messages, unlike Ably's
        // PaginatedResult, which offers hasNext() and next().
        return new PaginatedResult<Message>() {
            @Override
            public Message[] items() {
                return page;
            }
        };
    }
}
