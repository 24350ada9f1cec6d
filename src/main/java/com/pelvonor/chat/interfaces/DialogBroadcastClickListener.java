/*
 * Declares no methods, so implementing it adds only the type.
 */
package com.pelvonor.chat.interfaces;

public interface DialogBroadcastClickListener {
}
