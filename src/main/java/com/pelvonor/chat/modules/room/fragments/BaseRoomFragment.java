package com.pelvonor.chat.modules.room.fragments;

import androidx.fragment.app.Fragment;

/**
 * Common base of the fragments that show a room's content over its video.
 */
public class BaseRoomFragment extends Fragment {
}
