/*
 * Builds a four-column grid in code and fills it from the list held by MotionDialogFragment. show
 * reads that list, and showMotionGridView copies it into the adapter's backing list. A tap first
 * checks a playback lock made of two fields on the dialog, motionTime and length. It then sends a
 * Volley request with the motion id and the current room id, and closes the dialog on success. The
 * dialog must be set before show, and the lock applies only while it is set.
 */
package com.pelvonor.chat.modules.session.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The room motions (animated stickers): a grid of them; tapping one plays it over the user's
 * avatar for everyone in the room (room/motion). A new motion waits until the last one ended.
 */
public class MotionPickerView extends LinearLayout {
    /**
     * Backing list shared by the adapter and the tap handler; only showMotionGridView changes it.
     */
    private final List<MotionList.MotionItem> items = new ArrayList<>();
    private final GridView gridView;
    private final BaseAdapter adapter;
    /**
     * Supplies the list and the lock fields, and is the dialog closed on success. While it is
     * null, show does nothing and taps are never blocked.
     */
    private MotionDialogFragment motionDialogFragment;

    public MotionPickerView(Context context) {
        this(context, null);
    }

    public MotionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        int pad = OtherUtils.dpToPx(12);
        gridView.setPadding(pad, pad, pad, pad);
        // getView builds a new cell on every call: a 48dp cover above a centred name.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout cell = new LinearLayout(getContext());
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                SimpleDraweeView image = new SimpleDraweeView(getContext());
                cell.addView(image, new LayoutParams(OtherUtils.dpToPx(48), OtherUtils.dpToPx(48)));
                TextView name = new TextView(getContext());
                name.setTextSize(12);
                name.setGravity(Gravity.CENTER);
                cell.addView(name);
                MotionList.MotionItem item = items.get(position);
                image.setImageURI(OtherUtils.getFileUrl(item.getCover()));
                name.setText(item.getName());
                return cell;
            }
        };
        gridView.setAdapter(adapter);
        // The position indexes the same list the adapter draws from, so a tap sends exactly the
        // motion shown in that cell.
        gridView.setOnItemClickListener((parent, view, position, id) -> sendMotion(items.get(position)));
        // The grid gets full width and a fixed height of 220dp.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(220)));
    }

    public void setMotionDialogFragment(MotionDialogFragment fragment) {
        this.motionDialogFragment = fragment;
    }

    public MotionPickerView getMotionView() {
        return this;
    }

    public void show() {
        // Nothing happens until the dialog has a list, so rows loaded earlier stay on screen.
        if (motionDialogFragment != null && motionDialogFragment.getMotionItemList() != null) {
            showMotionGridView(motionDialogFragment.getMotionItemList());
        }
    }

    public void showMotionGridView(List<MotionList.MotionItem> list) {
        items.clear();
        // A null list empties the grid.
        if (list != null) items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void sendMotion(MotionList.MotionItem item) {
        if (motionDialogFragment != null) {
            long now = System.currentTimeMillis();
            // A tap is refused while fewer than length milliseconds have passed since the last
            // accepted tap. Example: with motionTime 10000 and length 3000, a tap at 12500 is
            // refused and one at 13000 goes through.
            if (now - motionDialogFragment.motionTime < motionDialogFragment.length) {
                ToastUtils.getInstance().showToast(getContext(), "动画播放中，请稍后再试");
                return;
            }
            // The lock is taken before the request is sent, so it also holds after a request that
            // fails.
            motionDialogFragment.motionTime = now;
            // length comes from the item's text. A value that does not parse sets it to 0, and
            // then the next tap is not blocked.
            try {
                motionDialogFragment.length = Long.parseLong(item.getLength());
            } catch (Exception e) {
                motionDialogFragment.length = 0;
            }
        }
        // With no room manager, roomid is sent empty.
        String roomId = RoomController.getInstance().getRoomManager() == null ? "" : RoomController.getInstance().getRoomManager().getRoomId();
        // The query is built by joining id and roomid into the string as they are.
        String url = ApiUtils.getApiRoomMotion("&id=" + item.getId() + "&roomid=" + roomId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // The dialog closes only when MySingleton.showErrorCode returns false for the
            // response. On a Volley error, the error is shown and the dialog stays open.
            if (!MySingleton.showErrorCode(getContext(), response) && motionDialogFragment != null) {
                motionDialogFragment.dismissAllowingStateLoss();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
