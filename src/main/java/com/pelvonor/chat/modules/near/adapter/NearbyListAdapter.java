/*
 * Shows nearby users as RecyclerView rows and passes taps back to the screen that owns the
 * adapter. refresh feeds models in and skips any whose uid is already listed. setType picks which
 * row features show: "hot" rows hide the status line, "distance" rows show the distance block, and
 * any other type shows room or online status. onBindViewHolder fills each row from its NearbyModel
 * and wires row, avatar and video-auth taps to the listener. The call button instead goes through
 * videoChat, which checks the video-chat, room and speed-dating state before a call starts.
 */
package com.pelvonor.chat.modules.near.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.near.model.NearbyModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class NearbyListAdapter extends RecyclerView.Adapter<NearbyListAdapter.NearListViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<NearbyModel> mData;
    /**
     * Row mode set by setType; null or any value other than "hot" and "distance" gets the default
     * status line and no distance block.
     */
    private String mType;
    private OnNearbyListClickListener mListener;

    public NearbyListAdapter(Context context, OnNearbyListClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        mListener = listener;
    }

    /**
     * With isRefresh true the list is replaced and fully redrawn; otherwise incoming models are
     * appended and only the new range is announced. A model is skipped when mData already holds
     * one with the same uid (NearbyModel.equals), including one added earlier in this same call.
     * For example, 10 rows plus 5 incoming with 2 repeats gives notifyItemRangeInserted(10, 3).
     * outerData must not be null.
     */
    public void refresh(boolean isRefresh, List<NearbyModel> outerData) {
        if (isRefresh) {
            mData.clear();
        }
        // Read after any clear, so it is 0 on refresh; on append it is the index of the first new
        // row, and the new rows follow it contiguously.
        int oldPosition = mData.size();
        int addTotal = 0;

        for (NearbyModel model : outerData) {
            if (!mData.contains(model)) {
                mData.add(model);
                addTotal++;
            }
        }
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldPosition, addTotal);
        }
    }

    /**
     * Does not notify, so rows already on screen keep the old mode until they are rebound.
     */
    public void setType(String type) {
        mType = type;
    }

    @Override
    public NearListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NearListViewHolder(mInflater.inflate(R.layout.nearbylist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NearListViewHolder holder, int position) {
        NearbyModel model = mData.get(position);

        holder.advAvatar.setImageURI(OtherUtils.getFileUrl(model.avatar));
        holder.tvName.setText(model.nickname);

        // Levels index ImageRes.imageNoble from 1, so "3" shows imageNoble[2]; null or "0" hides
        // the badge. A non-zero value must parse as an integer no larger than the array length.
        if (model.noble_level != null && !TextUtils.equals("0", model.noble_level)) {
            holder.ivNobleLevel.setVisibility(View.VISIBLE);
            holder.ivNobleLevel.setImageResource(ImageRes.imageNoble[Integer.valueOf(model.noble_level) - 1]);
        } else {
            holder.ivNobleLevel.setVisibility(View.GONE);
        }

        // Hot mode hides the status line, though it still receives the dating tag text and pink
        // color.
        if ("hot".equals(mType)) {
            holder.tvOnlineStatus.setVisibility(View.GONE);
            holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext, R.color.common_pink_dark));
            holder.tvOnlineStatus.setText(model.dating_tag_text);
        } else {
            // A user in a room (in_room non-empty and not 0) also hides the status line; otherwise
            // it shows last_online_at_text, in the online color only when that text is exactly
            // "在线". A non-empty in_room must be numeric.
            if (!TextUtils.isEmpty(model.in_room) && Integer.valueOf(model.in_room) != 0) {
                holder.tvOnlineStatus.setVisibility(View.GONE);
                holder.tvOnlineStatus.setText(model.in_room_text);
                holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext, R.color.common_pink_dark));
            } else {

                if ("在线".equals(model.last_online_at_text)) {
                    holder.tvOnlineStatus.setVisibility(View.VISIBLE);
                    holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext, R.color.nearby_online_text_color));
                } else {
                    holder.tvOnlineStatus.setVisibility(View.VISIBLE);
                    holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext, R.color.nearby_no_online_text_color));
                }
                holder.tvOnlineStatus.setText(model.last_online_at_text);
            }
        }


        if ("1".equals(model.is_video_auth)) {
            holder.ivVideoAuth.setVisibility(View.VISIBLE);
            holder.tvVideoAuth.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideoAuth.setVisibility(View.GONE);
            holder.tvVideoAuth.setVisibility(View.GONE);
        }

        // The distance block shows only in "distance" mode and only when the server sent distance
        // text.
        if (!TextUtils.equals("distance", mType)) {
            holder.distanceLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(model.distance_text)) {
                holder.distanceLayout.setVisibility(View.GONE);
            } else {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.tvDistance.setText(model.distance_text);
            }
        }

        if (TextUtils.isEmpty(model.city)) {
            holder.tvCity.setVisibility(View.GONE);
        } else {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText(model.city);
        }
        holder.tvAge.setText(String.format("%s岁", model.age));
        // Empty height or weight hides its view; the "秘密" value shows unchanged, and any other
        // value gets a unit, e.g. "170" becomes "170cm" and "55" becomes "55kg".
        if (TextUtils.isEmpty(model.detail_height)) {
            holder.tvHeight.setVisibility(View.GONE);
        } else {
            holder.tvHeight.setVisibility(View.VISIBLE);
            if ("秘密".equals(model.detail_height)) {
                holder.tvHeight.setText(model.detail_height);
            } else {
                holder.tvHeight.setText(String.format("%scm", String.valueOf(model.detail_height)));
            }
        }
        if (TextUtils.isEmpty(model.detail_weight)) {
            holder.tvWeight.setVisibility(View.GONE);
        } else {
            holder.tvWeight.setVisibility(View.VISIBLE);
            if ("秘密".equals(model.detail_weight)) {
                holder.tvWeight.setText(model.detail_weight);
            } else {
                holder.tvWeight.setText(String.format("%skg", model.detail_weight));
            }
        }
        // Only the first tag is shown, on a rounded background filled with the tag's color. That
        // color must be a string Color.parseColor accepts, such as "#FF6699".
        if (model.tag_list != null && model.tag_list.size() > 0) {
            holder.tvTag.setVisibility(View.VISIBLE);
            Tag tag = model.tag_list.get(0);
            holder.tvTag.setText(tag.getName());
            PaintDrawable paintDrawable = new PaintDrawable(Color.parseColor(tag.getColor()));
            paintDrawable.setCornerRadius(OtherUtils.dpToPx(100));
            holder.tvTag.setBackground(paintDrawable);
        } else {
            holder.tvTag.setVisibility(View.GONE);
        }

        holder.tvPhotoCount.setVisibility(View.VISIBLE);
        holder.tvPhotoCount.setText(model.open_photo_count + "张图片");

        // Listeners are set again on each bind because holders are recycled, and each lambda
        // captures the model for this position. Taps are ignored when no listener was given.
        holder.itemView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onNearbyItemClick(model);
            }
        });

        holder.ivVideoAuth.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onNearbyAuthVideoClick(model);
            }
        });

        holder.advAvatar.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onNearbyAvatarClick(model);
            }
        });

        // The call button shows only when is_online is "1". Its click handler is set either way,
        // but a hidden button cannot be tapped.
        if (TextUtils.equals(model.is_online, "1")) {
            holder.ivCall.setVisibility(View.VISIBLE);
        } else {
            holder.ivCall.setVisibility(View.GONE);
        }

        holder.ivCall.setOnClickListener(v -> {
            videoChat(model.uid);
        });

    }

    private void videoChat(String uid) {
        // 速配之前先判断自己是否正在速配
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(mContext, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            return;
        }

        // 房间悬浮或仍在房间中时拦截
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.out_room_ann));
        } else {

            // A SpeedDatingState of 0 starts the call at once; any other value first ends speed
            // dating and starts the call only from endDating's callback.
            if (MyApplication.SpeedDatingState == 0) {
                startAVCall(uid);

            } else {
                SpeedDatingConstants.endDating(mContext, () -> {
                    startAVCall(uid);
                });
            }
        }
    }


    /**
     * Starts the video chat through the shared AVChatController, tagged with the HOME_PAGE entry
     * type and with null as the last argument.
     */
    private void startAVCall(String uid) {
        AVChatController.getInstance().startVideoChat(mContext, uid, CreateInType.HOME_PAGE.getValue(), null);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds each row view once, when the holder is created, so binding only sets values. tvTag's
     * id comes from another package's R class.
     */
    static
    class NearListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView advAvatar;
        private TextView tvName;
        private TextView tvOnlineStatus;
        private ImageView ivNobleLevel;
        private ImageView ivVideoAuth;
        private TextView tvVideoAuth;
        private ConstraintLayout distanceLayout;
        private TextView tvDistance;
        private TextView tvCity;
        private TextView tvAge;
        private TextView tvHeight;
        private TextView tvWeight;
        private TextView tvPhotoCount;

        private TextView tvTag;
        private ImageView ivCall;

        NearListViewHolder(View view) {
            super(view);
            advAvatar = view.findViewById(R.id.avatar);
            tvName = view.findViewById(R.id.nickname);
            tvOnlineStatus = view.findViewById(R.id.tv_online_status);
            ivNobleLevel = view.findViewById(R.id.iv_noble_level);
            ivVideoAuth = view.findViewById(R.id.iv_video_auth);
            tvVideoAuth = view.findViewById(R.id.tv_video_auth);
            distanceLayout = view.findViewById(R.id.distance_layout);
            tvDistance = view.findViewById(R.id.tv_distance);
            tvCity = view.findViewById(R.id.tv_city);
            tvAge = view.findViewById(R.id.tv_user_age);
            tvHeight = view.findViewById(R.id.tv_height);
            tvWeight = view.findViewById(R.id.tv_weight);
            tvPhotoCount = view.findViewById(R.id.tv_photo_count);
            tvTag = view.findViewById(com.torvalia.roomlibrary.R.id.tv_tag);
            ivCall = view.findViewById(R.id.iv_call);
        }
    }

    public interface OnNearbyListClickListener {
        void onNearbyItemClick(NearbyModel model);

        void onNearbyAuthVideoClick(NearbyModel model);

        void onNearbyAvatarClick(NearbyModel model);
    }
}
