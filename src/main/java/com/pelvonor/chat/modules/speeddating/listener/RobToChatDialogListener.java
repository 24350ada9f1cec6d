/*
 * Callbacks a RobToChat dialog reports through: cancel tapped, accept succeeded, accept failed,
 * and dialog dismissed.
 */
package com.pelvonor.chat.modules.speeddating.listener;

public interface RobToChatDialogListener {
    void onCancelClick();

    void onAcceptSucceed();

    void onAcceptFailed();

    void onDialogDismiss();
}
