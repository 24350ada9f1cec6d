/*
 * Runs the fans club panel inside a host view. The constructor puts a 200 dp high scrolling list
 * into the host and hides it. show makes the host visible and loads page 1 of the user's club
 * cards. Each card becomes a row with the club name, level, nickname and a worn marker. Tapping a
 * row sends a pick request for that card's to_uid. On success, the returned club_pick is saved to
 * preferences, the listener is told, and the list reloads to move the worn marker. All requests go
 * through the shared Volley queue; server error codes and network errors are shown via
 * MySingleton.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fans club panel of the room input box: the user's club badges (fans-club/card-list); tapping
 * one wears it (fans-club/pick), and the input box redraws its badge.
 */
public class InputTextMsgDialogOfFansGroup {

    public interface OnFansClubGetPickChangeListener {
        void onChange();
    }

    private final View root;
    private final Activity activity;
    private final String roomType;
    private final LinearLayout list;
    private String uid;
    private OnFansClubGetPickChangeListener listener;

    public InputTextMsgDialogOfFansGroup(View root, Activity activity, String roomType) {
        this.root = root;
        this.activity = activity;
        this.roomType = roomType;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        // If root is not a ViewGroup, the list is never attached, but show still toggles
        // visibility and loads data.
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(200)));
        }
        // Hidden from the start, so isShow is false until show is called.
        root.setVisibility(View.GONE);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOnFansClubGetPickChangeListener(OnFansClubGetPickChangeListener listener) {
        this.listener = listener;
    }

    public boolean isShow() {
        return root.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
        // Every show reloads. The old rows stay on screen until the response arrives and replaces
        // them.
        load();
    }

    private void load() {
        // Only the first page is requested; nothing here asks for later pages.
        String url = ApiUtils.getApiFansClubCardList("&page=1");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // When the response carries an error code, the message is shown and the current rows
            // are left as they were.
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            // Cleared before rebuilding, because both show and pick reload and would otherwise
            // stack duplicate rows.
            list.removeAllViews();
            JSONArray data = response.optJSONArray("data");
            if (data == null || data.length() == 0) {
                // The empty-state row gets a null toUid, so it has no tap action.
                list.addView(row("还没有加入粉丝团", null));
                return;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject club = data.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (club == null) continue;
                // optString yields an empty string for missing keys. For example, club_name "A",
                // club_level 3, nickname "B" and pick "1" give "A  Lv.3  B" plus the worn marker;
                // any other pick value omits the marker.
                String text = club.optString("club_name") + "  Lv." + club.optString("club_level")
                        + "  " + club.optString("nickname") + ("1".equals(club.optString("pick")) ? "  (佩戴中)" : "");
                list.addView(row(text, club.optString("to_uid")));
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private TextView row(String text, final String toUid) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = OtherUtils.dpToPx(12);
        tv.setPadding(pad, pad, pad, pad);
        // Only a null toUid makes a row inert; club rows always get an id string, empty if to_uid
        // is missing.
        if (toUid != null) {
            tv.setOnClickListener(v -> pick(toUid));
        }
        return tv;
    }

    private void pick(String toUid) {
        String url = ApiUtils.getApiFansClubPick("&to_uid=" + toUid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            // The saved pick changes only when the response includes club_pick.
            if (response.has("club_pick")) {
                PreferenceManager.getInstance().setFansClubPick(response.optString("club_pick"));
            }
            // The listener fires before the reload, so the input box redraws its badge without
            // waiting for the list.
            if (listener != null) listener.onChange();
            load();
        }, error -> MySingleton.showVolleyError(activity, error));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
