package com.pelvonor.chat.modules.index;

/**
 * The home tab "voice": the list of voice rooms, loaded and shown as the other room lists are.
 */
public class VoiceChatFragment extends IndexLiveListChildFragment3 {
}
