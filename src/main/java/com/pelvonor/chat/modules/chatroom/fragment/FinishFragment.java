package com.pelvonor.chat.modules.chatroom.fragment;

import androidx.fragment.app.Fragment;

/**
 * Shown over the live room when the anchor ended the live.
 */
public class FinishFragment extends Fragment {
}
