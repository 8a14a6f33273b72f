package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player's Event (not served): a type and its properties.
 */
public class Event {

    public Map<String, Object> properties = new HashMap<>();
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
