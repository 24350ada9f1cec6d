/*
 * Shows chat-room messages as rows of item_chatmsg, each with a background image view and a text
 * view, from a private copy of the message list. onBindViewHolder picks one row background in
 * order of priority: a remote bubble image, then a ward level, then a noble level, then gender. It
 * then fills the text from the entity's spannable string and sets a click that opens a user info
 * popup through the presenter. A remote bubble comes either from an md5-named file cache fetched
 * with OkHttp, used when a storage permission is held, or from Glide's disk cache. Both paths end
 * in setNinePathImage. setLiveRoomPresenter must be called before a row with a sender uid can be
 * clicked.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.NinePatchChunk;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChatMsgListAdapter extends RecyclerView.Adapter<ChatMsgListAdapter.ViewHolder> {

    /**
     * Rows shown by the adapter. setData replaces it with a copy, so later edits to the caller's
     * list do not reach it, while getListMessage hands out this live list itself.
     */
    private List<ChatEntity> listMessage = new ArrayList<>();
    private Context context;
    /**
     * Used only by the row click handler to open the user info popup.
     */
    private ARoomPresenter roomPresenter;

    // {left, top, right, bottom}
    // For all types except of noble.
    private int[] mNormalContentPadding;
    // For noble types only.
    private int[] mNobleContentPadding;

    public void setLiveRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    public List<ChatEntity> getListMessage() {
        return listMessage;
    }

    /**
     * Copies the argument; a null list throws from the ArrayList constructor. Nothing here
     * notifies the RecyclerView, so the caller must call a notify method to redraw.
     */
    public void setData(List<ChatEntity> listMessage) {

        this.listMessage = new ArrayList<>(listMessage);

    }


    /**
     * Both padding sets are converted from dp to pixels once here. The noble set differs only in
     * its right padding, 26dp against 18dp.
     */
    public ChatMsgListAdapter(Context context) {

        this.context = context;
        mNormalContentPadding = new int[]{
                OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(18), OtherUtils.dpToPx(6)
        };
        mNobleContentPadding = new int[]{OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(26), OtherUtils.dpToPx(6)};
    }

    @Override
    public ChatMsgListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the row view is created without parent layout params.
        return new ChatMsgListAdapter.ViewHolder(View.inflate(context, R.layout.item_chatmsg, null));

    }

    /**
     * Blocking network read: opens the URL stream and decodes it into a Drawable, returning null
     * on any exception, and logs which of the two happened. Network access like this throws on the
     * main thread.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            // Open a stream from the URL
            InputStream is = new URL(imageUrl).openStream();
            // Create Drawable from stream
            drawable = Drawable.createFromStream(is, "image.jpg");
        } catch (Exception e) {
        }
        if (drawable == null) {
            LogUtil.log("null drawable");
        } else {
            LogUtil.log("not null drawable");
        }

        return drawable;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The entity is stored as a tag on the text view so an asynchronous image callback can
        // check that the row still shows this message after recycling.
        final ChatEntity item = listMessage.get(position);
        holder.tv_content.setTag(R.id.tv_content, item);

        // Both wings are hidden on every bind; nothing in this adapter shows them again.
        holder.iv_wing_left.setVisibility(View.GONE);
        holder.iv_wing_right.setVisibility(View.GONE);

        String nobleLevel = item.getNoble_level();

        Ward_data wardData = item.getWard_data();


        // Normal padding is reset on every bind so a recycled row does not keep bubble or noble
        // padding from its previous message.
        holder.tv_content.setPadding(mNormalContentPadding[0], mNormalContentPadding[1], mNormalContentPadding[2], mNormalContentPadding[3]);
        // A missing ward or empty level counts as 0. A non-numeric level throws
        // NumberFormatException here, outside the try block below.
        int wardLevel = (wardData == null|| TextUtils.isEmpty(wardData.getLevel())) ? 0 : Integer.parseInt(wardData.getLevel());

        if (!TextUtils.isEmpty(item.getBubble_url())) {

            // Holding either storage permission selects the OkHttp path, which keeps the bubble as
            // a file under the app image directory. Holding neither falls back to Glide's own disk
            // cache.
            if(AppHelper.hasPermission(MyApplication.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) ||
             AppHelper.hasPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadImage(OtherUtils.getFileUrl(item.getBubble_url()), holder);
            } else {
                loadImage(OtherUtils.getFileUrl(item.getBubble_url()), holder);
            }

            List<String> paddingStr;
            // Server padding is in dp, in the order left, top, right, bottom; with fewer than four
            // entries the normal padding stays. For example ["6","6","18","6"] gives the same
            // pixels as mNormalContentPadding.
            if ((paddingStr = item.getBubble_padding()).size() >= 4) {

                holder.tv_content.setPadding(
                        OtherUtils.dpToPx(Integer.parseInt(paddingStr.get(0))),
                        OtherUtils.dpToPx(Integer.parseInt(paddingStr.get(1))),
                        OtherUtils.dpToPx(Integer.parseInt(paddingStr.get(2))),
                        OtherUtils.dpToPx(Integer.parseInt(paddingStr.get(3))));
            }

        } else if (wardLevel > 0) {
            // The level is turned back into a string for the lookup, so "03" parses to 3 and is
            // looked up as "3".
            holder.iv_msg_bg.setBackgroundResource(ImageRes.getWardMsgBg(String.valueOf(wardLevel)));
        } else if (!TextUtils.isEmpty(nobleLevel) && !TextUtils.equals("0", nobleLevel)) {
            // Empty or "0" noble level means no noble background; otherwise the wider noble right
            // padding is applied.
            holder.tv_content.setPadding(mNobleContentPadding[0], mNobleContentPadding[1], mNobleContentPadding[2], mNobleContentPadding[3]);
            holder.iv_msg_bg.setBackgroundResource(ImageRes.getNobleBg(Integer.valueOf(nobleLevel)));
        } else {
            // Gender 1 and 2 get their own backgrounds; any other value gets the third drawable.
            if (item.getGender() == 1) {
                holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_tip_bg);
            } else if (item.getGender() == 2) {
                holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_nv_bg);
            } else {
                holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_xitong_bg);
            }
        }


        try {

            // Only this check ignores case; the branches below use exact equality. A null type
            // throws NullPointerException, which the catch below prints, and the text is then not
            // set in this bind.
            if (item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                // The cast relies on ROOM_SYS_MSG messages being RoomSystemEntity instances; any
                // other class throws ClassCastException into the same catch.
                final RoomSystemEntity roomSystemEntity = (RoomSystemEntity) item;
                // The text is set only when the image finishes loading. Until then, and on failure
                // or cancel, the view stays empty.
                if (((RoomSystemEntity) item).existImg()) {
                    holder.tv_content.setText("");

                    OtherUtils.loadImage(context,
                            roomSystemEntity.getImgUrl(),
                            null,
                            new LoadImgListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
                                    // If the row has since been bound to another message, the late
                                    // bitmap is dropped so it cannot overwrite that message's
                                    // text.
                                    if (holder.tv_content.getTag(R.id.tv_content) != roomSystemEntity) {
                                        return;
                                    }
                                    holder.tv_content.setText(roomSystemEntity.getSpannableString(context, loadedImage) == null ? "" : roomSystemEntity.getSpannableString(context, loadedImage));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            }
                    );
                } else {
                    // Without an image the spannable is built with a null bitmap and set at once;
                    // a null result becomes an empty string.
                    holder.tv_content.setText(
                            roomSystemEntity.getSpannableString(context, null) != null ? roomSystemEntity.getSpannableString(context, null) : "");
                }

            } else {
                // Every branch below, the final else included, sets getSpannableString(context),
                // or an empty string when it returns null.
                if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_ANN.getKey())) {

                    holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
                } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_START_LIVE.getKey())) {

                    holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
                } else if (TextUtils.equals(item.getType(), MsgTypeEnum.TEXT_TYPE.getKey())) {

                    holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
                } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_BULLET.getKey())) {

                    holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
                } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                    holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
                }

                else {
                    holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // getTextColor is used as a color resource id, not as a color value.
        holder.tv_content.setTextColor(context.getResources().getColor(item.getTextColor()));
        // LinkMovementMethod lets clickable spans inside the spannable text respond to touches.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two conditions together open the popup only for a uid above 0 on a type
                // other than ROOM_START_LIVE and ROOM_SYS_MSG. For example, uid 0 or a system
                // message does nothing.
                if (item.getUid() <= 0 || !item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                    if (item.getUid() > 0 && !item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {

                        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid() + "", item.getSenderName(), item.getAvatar());
                    }
                }

            }
        });
    }


    /**
     * Fetches the bubble through Glide as a raw file, skipping the memory cache and keeping it on
     * disk, then decodes it and passes it to setNinePathImage for the holder's background view.
     */
    public void loadImage(String url, final ViewHolder holder) {


        Glide.with(context)
                .asFile()
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<File>() {


            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                try {
                    FileInputStream f = new FileInputStream(resource);
                    // decodeStream returns null for data it cannot decode; setNinePathImage
                    // ignores a null bitmap.
                    setNinePathImage(ChatMsgListAdapter.this.context, holder.iv_msg_bg, BitmapFactory.decodeStream(f));
                    f.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Nothing to release here: the decoded bitmap has already been set as the view
            // background.
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });


    }

    /**
     * Cache-first path: a file already on disk is applied at once; otherwise it is downloaded and
     * then applied.
     */
    private void downloadImage(String url, final ViewHolder holder) {

        // File name is the md5 of the url passed in, inside AppHelper's image directory. A given
        // bubble url is therefore fetched once and read from disk on later binds.
        File file = new File(AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(url));
        if (file.exists()) {
            setImage(file, holder);
        } else {
            OkHttpUtils.get()
                    .url(OtherUtils.getFileUrl(url))
                    .build()
                    .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(url)) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failure is only logged; the background keeps whatever it had before.
                            LogUtil.log("=下载失败了");
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            LogUtil.log("=下载成功了");
                            setImage(response, holder);
                        }
                    });
        }
    }

    /**
     * Shared by the cache-hit and download paths; decodes the file and hands the bitmap to
     * setNinePathImage.
     */
    private void setImage(File file, ViewHolder holder) {
        try {
            FileInputStream f = new FileInputStream(file);
            setNinePathImage(this.context, holder.iv_msg_bg, BitmapFactory.decodeStream(f));
            f.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the bitmap as the view background only when it carries a compiled nine-patch chunk. A
     * null bitmap or a plain image changes nothing and leaves the previous background in place.
     * Content padding comes from the chunk through NinePatchChunk.deserialize, and any exception
     * is printed and swallowed.
     */
    public void setNinePathImage(Context context, View view, Bitmap bitmap) {


        if (bitmap == null) {
            return;
        }
        try {

            byte[] chunk = bitmap.getNinePatchChunk();
            // The chunk is validated before deserializing, so plain bitmaps never reach
            // NinePatchChunk.deserialize.
            if (NinePatch.isNinePatchChunk(chunk)) {
                NinePatchChunk ninePatchChunk = NinePatchChunk.deserialize(chunk);

                view.setBackground(new NinePatchDrawable(context.getResources(), bitmap, chunk, ninePatchChunk.mPaddings, null));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // Guards against null although setData and the initializer always assign a list.
        return listMessage == null ? 0 : listMessage.size();
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself, so it changes whenever rows shift.
        return i;
    }

    /**
     * True only when a room manager exists and its room type equals "voice", ignoring case.
     */
    private boolean isVoice() {

        boolean isVoice = false;
        RoomController roomController = RoomController.getInstance();
        RoomManager roomManager = roomController.getRoomManager();
        if (roomManager != null) {
            RoomController instance = RoomController.getInstance();
            RoomManager rm = instance.getRoomManager();
            String roomType = rm.getRoomType();
            if ("voice".equalsIgnoreCase(roomType)) {
                isVoice = true;
            }
        }
        return isVoice;
    }

    /**
     * Finds the four child views once per inflated row, so binds do not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_msg_bg;
        private TextView tv_content;
        private ImageView iv_wing_left;
        private ImageView iv_wing_right;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_msg_bg = itemView.findViewById(R.id.iv_msg_bg);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_wing_left = itemView.findViewById(R.id.iv_wing_left);
            iv_wing_right = itemView.findViewById(R.id.iv_wing_right);
        }
    }

}
