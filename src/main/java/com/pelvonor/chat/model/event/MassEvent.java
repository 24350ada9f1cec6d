package com.pelvonor.chat.model.event;

/**
 * Posted by MainActivity to close the nearby list's mass-greeting selection mode.
 */
public class MassEvent {
}
