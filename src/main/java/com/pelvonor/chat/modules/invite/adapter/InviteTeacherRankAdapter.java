package com.pelvonor.chat.modules.invite.adapter;

import androidx.fragment.app.Fragment;

/**
 * Master (teacher) invite ranking rows, laid out like the daily ranking.
 */
public class InviteTeacherRankAdapter extends InviteDayRankAdapter {
    private final Fragment mFragment;

    public InviteTeacherRankAdapter(Fragment fragment) {
        mFragment = fragment;
    }
}
