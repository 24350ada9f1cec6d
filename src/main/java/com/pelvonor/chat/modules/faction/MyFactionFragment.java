/*
 * Fills a faction card once, in onCreateView, from a serializable bean passed in the fragment
 * arguments. Nothing here refreshes the card afterwards.
 */
package com.pelvonor.chat.modules.faction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.SquadDetailModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * My faction: its logo, name, members, description and notice (from the "data" argument).
 */
public class MyFactionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_faction, container, false);
        // Missing arguments or a missing "data" entry leave data null, so the layout keeps its
        // default contents. The cast only succeeds if the entry was stored as a
        // SquadDetailModel.SquadDetailBean.
        SquadDetailModel.SquadDetailBean data = getArguments() == null ? null
                : (SquadDetailModel.SquadDetailBean) getArguments().getSerializable("data");
        if (data != null) {
            ((SimpleDraweeView) view.findViewById(R.id.sdv_faction_avatar)).setImageURI(OtherUtils.getFileUrl(data.avatar));
            ((TextView) view.findViewById(R.id.tv_faction_name)).setText(data.name);
            ((TextView) view.findViewById(R.id.tv_faction_members)).setText(getString(R.string.faction_members, data.users_count));
            ((TextView) view.findViewById(R.id.tv_faction_desc)).setText(data.desc);
            ((TextView) view.findViewById(R.id.tv_faction_broadcast)).setText(data.broadcast);
        }
        return view;
    }
}
