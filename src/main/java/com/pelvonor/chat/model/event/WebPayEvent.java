/*
 * Carries no data; an instance signals only through its type.
 */
package com.pelvonor.chat.model.event;

public class WebPayEvent {

    public WebPayEvent() {
    }

}
