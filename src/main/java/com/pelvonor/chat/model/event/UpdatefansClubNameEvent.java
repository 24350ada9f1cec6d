/*
 * Event object carrying a single name string, set by the constructor.
 */
package com.pelvonor.chat.model.event;

public class UpdatefansClubNameEvent {
    public String name;

    public UpdatefansClubNameEvent(String name) {
        this.name = name;
    }
}
