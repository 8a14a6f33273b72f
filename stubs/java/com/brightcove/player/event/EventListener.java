package com.brightcove.player.event;

/**
 * Stand-in for the Brightcove player's EventListener (not served).
 */
public interface EventListener {
    void processEvent(Event event);
}
