package com.pelvonor.chat.modules.room.widgets;

import com.android.volley.Response;
import com.pelvonor.chat.http.MySingleton;

import org.json.JSONObject;

/**
 * Answer of the fans group join: on success the member list learns the user joined; on an error
 * the join button works again.
 */
public class JoinFansGroupResponseListener implements Response.Listener<JSONObject> {

    private final JoinFansGroupListener joinFansGroupListener;

    public JoinFansGroupResponseListener(JoinFansGroupListener joinFansGroupListener) {
        this.joinFansGroupListener = joinFansGroupListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        FansGroupMemberListDialog.FansGroupMemberListView view = joinFansGroupListener.getView();
        view.getJoinButton().setEnabled(true);
        if (!MySingleton.showErrorCode(view.getContext(), response)) {
            joinFansGroupListener.getDialog().onJoined();
        }
    }
}
