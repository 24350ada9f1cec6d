package com.pelvonor.chat.model.event;

/**
 * Asks the home tab to jump to one of its pages; type is the jump target ("new", "hot").
 */
public class IndexSkipEvent {
    public String type;

    public IndexSkipEvent(String type) {
        this.type = type;
    }
}
