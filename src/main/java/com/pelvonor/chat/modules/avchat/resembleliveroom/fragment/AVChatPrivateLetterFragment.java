package com.pelvonor.chat.modules.avchat.resembleliveroom.fragment;

import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushPrivateLetterFragment;

/**
 * The private-letter panel of the call screen; it is the speed-dating letter panel, which already
 * knows AVChatActivity.
 */
public class AVChatPrivateLetterFragment extends SpeedDatingPushPrivateLetterFragment {
}
