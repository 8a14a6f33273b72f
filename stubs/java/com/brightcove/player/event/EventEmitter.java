package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Brightcove player's EventEmitter (not served): a synchronous dispatcher.
 * emit calls the listeners of that type at once, in the order they were added.
 */
public class EventEmitter {

    private final Map<String, List<EventListener>> listeners = new HashMap<>();
    /** Events being dispatched right now; an event is not dispatched again from inside itself. */
    private final Set<Event> dispatching = Collections.newSetFromMap(new IdentityHashMap<Event, Boolean>());
    private int nextId;

    /** Adds a listener for the type and returns its id. */
    public int on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
        return nextId++;
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        dispatch(event);
    }

    /**
     * Hands an event back by emitting it again to the listeners of its type. A listener that
     * responds while its own event is still being dispatched does not get it a second time.
     */
    public void respond(Event event) {
        dispatch(event);
    }

    private void dispatch(Event event) {
        List<EventListener> list = listeners.get(event.getType());
        if (list == null || !dispatching.add(event)) {
            return;
        }
        try {
            for (EventListener listener : new ArrayList<>(list)) {
                listener.processEvent(event);
            }
        } finally {
            dispatching.remove(event);
        }
    }
}
