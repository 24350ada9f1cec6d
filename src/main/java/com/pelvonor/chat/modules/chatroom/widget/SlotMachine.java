/*
 * A chat-room widget that shows the host's current wish as a slot-machine reel. The reel is a
 * RecyclerView that repeats the room's wish list and, on a new wish, spins through it and stops on
 * the last row, which holds the current wish. onRoomIn stores the wish and fetches the list once
 * per room. onWishStatusChanged refreshes that row and the button image. onWishChanged plays the
 * lever animation, optionally a sound, and then starts the spin. The one button either asks to
 * switch wishes or, once the wish is complete, lets the room owner perform it; both send Volley
 * requests that re-enable the button on failure.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Wish;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SlotMachine extends ConstraintLayout {
    /**
     * Format template: %1$s receives the coin cost formatted by OtherUtils.format3Num, and %2$s
     * receives the get-wish or switch-wish string; switchWish renders the result with
     * Html.fromHtml.
     */
    private static final String SWITCH_WISH_HINT =
            "花费<font color=\"#FF4D81\"><b>%1$s金币</b></font>帮主播%2$s？<br/><font color=\"#999999\">※提示：点击愿望名称可查看详情。</font>";
    /**
     * Length of one reel spin in milliseconds. The Scroller in SlotMachineRecyclerView and the
     * delay before the button is re-enabled both use it, so the button comes back when the spin
     * ends.
     */
    private static final int SCROLL_DURATION = 3000;

    private ImageView slotMachineImage;
    private SimpleDraweeView laganView;
    private View waitNextWishHintView;
    private ImageView switchWishButton;
    private SlotMachineRecyclerView wishListView;

    private WishAdapter adapter;

    private String roomId;
    /**
     * Wish list for the current room; the adapter repeats it to fill the reel, and while it is
     * empty the reel has no rows.
     */
    private List<Wish> datas = new ArrayList<>();
    /**
     * Wish bound to the last reel row; the code treats a wid of 0 as no active wish.
     */
    private Wish currentWish;

    /**
     * True while a spin runs, so status updates don't jump the reel to its last row mid-spin.
     */
    private boolean wishListScrolling;

    /**
     * Fresco URI for the lever animation drawable, built once and reused for every spin.
     */
    private Uri animationUri;
    /**
     * Player for the spin sound; it is released and replaced on each new wish and released again
     * when playback completes.
     */
    private MediaPlayer mediaPlayer;

    public SlotMachine(Context context) {
        this(context, null);
    }

    public SlotMachine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotMachine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_slot_machine, this, true);

        // The local-resource scheme with the resource id as its path lets Fresco load and animate
        // the drawable through a DraweeController.
        animationUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.lagan_anim)).build();

        setFocusable(true);
        setClickable(true);
        // Views must be bound before onWishChanged, which touches the button, the hint and the
        // adapter.
        initView();

        // Starts from a fresh Wish; when its wid is 0 or below this takes the idle branch of
        // onWishChanged, with the static lever image and an enabled button.
        onWishChanged(new Wish());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((AnimationDrawable)slotMachineImage.getDrawable()).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((AnimationDrawable)slotMachineImage.getDrawable()).stop();
    }

    /**
     * Null room or wish is ignored. The wish becomes current and its status is applied at once;
     * the list is fetched only when the room id differs from the stored one, so re-entering the
     * same room keeps datas.
     */
    public void onRoomIn(String roomId, Wish wish) {
        if (roomId == null || wish == null) return;
        currentWish = wish;
        onWishStatusChanged(currentWish.wid, currentWish.progress, currentWish.status);

        if (this.roomId == null || !this.roomId.equals(roomId)) {
            this.roomId = roomId;
            getWishListFromServer();
        }
    }

    /**
     * Acts only for the room currently shown; clearing datas makes getItemCount return 0 before
     * the reset to an empty wish.
     */
    public void onRoomOut(String roomId) {
        if (this.roomId != null && this.roomId.equals(roomId)) {
            this.roomId = null;
            datas.clear();
            adapter.notifyDataSetChanged();
            onWishChanged(new Wish());
        }
    }

    public void onWishStatusChanged(int wid, String progress, int status) {
        // Updates for any wish other than the current one are dropped.
        if (currentWish == null || currentWish.wid != wid) return;
        currentWish.progress = progress;
        currentWish.status = status;
        // The last row is where onBindViewHolder puts currentWish, so only that row needs
        // rebinding to show the new progress.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        // Skipping the jump while spinning lets the Scroller-driven spin end on the last row by
        // itself.
        if (!wishListScrolling) {
            wishListView.scrollToPosition(adapter.getItemCount() - 1);
        }
        if (currentWish.wid != 0) {
            // Status 1 gives btn_hgyw, 2 gives btn_rwwc and any other value btn_btxy; the waiting
            // hint is hidden while a wish exists.
            switch (currentWish.status) {
                case 1:
                    switchWishButton.setImageResource(R.drawable.btn_hgyw);
                    break;
                case 2:
                    switchWishButton.setImageResource(R.drawable.btn_rwwc);
                    break;
                default:
                    switchWishButton.setImageResource(R.drawable.btn_btxy);
                    break;
            }
            waitNextWishHintView.setAlpha(0f);
        } else {
            // With no wish, the default button image shows and the waiting hint is made visible.
            switchWishButton.setImageResource(R.drawable.btn_btxy);
            waitNextWishHintView.setAlpha(1f);
        }
    }

    public void onWishChanged(Wish wish) {
        currentWish = wish;
        // Without a list there is nothing to spin through, so even a real wish falls back to a
        // plain status update and the static lever.
        if (currentWish.wid <= 0 || datas.isEmpty()) {
            onWishStatusChanged(wish.wid, wish.progress, wish.status);
            laganView.setController(null);
            laganView.setImageResource(R.drawable.lg_noraml);
            switchWishButton.setEnabled(true);
        } else {
            // The button stays disabled until SCROLL_DURATION after the spin starts, so no switch
            // can be requested mid-spin.
            switchWishButton.setEnabled(false);
            switchWishButton.setImageResource(R.drawable.btn_hgyw);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(animationUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(laganView.getController())
                    .build();
            laganView.setController(controller);

            if (mediaPlayer != null) {
                // stop can throw IllegalStateException in some player states; it is caught so
                // release still runs.
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ignore) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // A setting of 1 takes the sound path, where the spin is timed from playback start;
            // any other value spins without sound.
            if (PreferenceManager.getInstance().getSlotMachineSound() == 1) {
                mediaPlayer = new MediaPlayer();
                try {
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd("slot_machine.mp3");
                    // The mp3 is addressed by its offset and length inside the package's asset
                    // file.
                    mediaPlayer.setDataSource(
                            assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength()
                    );
                    assetFileDescriptor.close();
                } catch (Exception ignore) {
                }
                mediaPlayer.setOnPreparedListener(mp -> {
                    mediaPlayer.start();
                    // The spin starts 600 ms after the sound begins. stopScroll and
                    // scrollToPosition(0) put the reel back at the top, so startScroll's distance
                    // runs from row 0 to the end.
                    wishListView.postDelayed(()-> {
                        wishListView.stopScroll();
                        wishListView.scrollToPosition(0);

                        wishListScrolling = true;
                        wishListView.startScroll();

                        wishListView.postDelayed(()-> {
                            wishListScrolling = false;
                            switchWishButton.setEnabled(true);
                        }, SCROLL_DURATION);

                        waitNextWishHintView.setAlpha(0f);
                    }, 600);
                });
                mediaPlayer.setOnCompletionListener(mp->{
                    mediaPlayer.release();
                    mediaPlayer = null;
                });
                try {
                    // prepare is synchronous; when it succeeds, the prepared listener above starts
                    // playback and schedules the spin.
                    mediaPlayer.prepare();
                } catch (Exception ignore) {
                }
            } else {
                // Same spin sequence without sound, 600 ms after the wish change.
                wishListView.postDelayed(()-> {
                    wishListView.stopScroll();
                    wishListView.scrollToPosition(0);

                    wishListScrolling = true;
                    wishListView.startScroll();

                    wishListView.postDelayed(()-> {
                        wishListScrolling = false;
                        switchWishButton.setEnabled(true);
                    }, SCROLL_DURATION);

                    waitNextWishHintView.setAlpha(0f);
                }, 600);
            }
        }
    }

    private void initView() {
        slotMachineImage = findViewById(R.id.slotMachineImage);
        laganView = findViewById(R.id.laganAnim);
        waitNextWishHintView = findViewById(R.id.waitNextWishHint);
        // Shows the intro of the list entry whose wid matches the current wish, falling back to
        // currentWish itself when the list has no match; nothing happens when wid is 0.
        waitNextWishHintView.setOnClickListener(v -> {
            if (currentWish.wid != 0) {
                Wish wish = currentWish;
                for (Wish w : datas) {
                    if (w.wid == currentWish.wid) {
                        wish = w;
                        break;
                    }
                }
                new HelpDialog(v.getContext()).show(wish.intro);
            }
        });
        switchWishButton = findViewById(R.id.switchWishButton);
        switchWishButton.setOnClickListener(v -> {
            // Status 2 is the state that shows btn_rwwc; the button then performs the wish instead
            // of switching.
            if (currentWish.status != 2) {
                switchWish();
            } else {
                wishComplete();
            }
        });

        wishListView = findViewById(R.id.wishList);
        // Each row is sized to the list's height by WishViewHolder, so exactly one card fills the
        // window.
        wishListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new WishAdapter();
        wishListView.setAdapter(adapter);
    }

    private void switchWish() {
        // Disabled while the dialog and request are pending. It is re-enabled on cancel, on a
        // network error, or when showErrorCode reports an error; after success it stays off until
        // onWishChanged re-enables it.
        switchWishButton.setEnabled(false);
        String messageString = String.format(SWITCH_WISH_HINT, OtherUtils.format3Num(currentWish.coin),
                getContext().getString(currentWish.wid == 0 ? R.string.get_wish : R.string.switch_wish));
        SelectDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(currentWish.wid != 0 ? R.string.switch_wish : R.string.get_wish)
                .setMessageGravity(Gravity.START)
                .setMessage(Html.fromHtml(messageString))
                .setOnSelectedListener((index, item) -> {
                    // Index 1 is the confirming choice; any other index only re-enables the
                    // button.
                    if (index == 1) {
                        String url = ApiUtils.getApiWishingRefreshWish("&wish_id=" + currentWish.wish_id + "&room_id=" + roomId);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                url,
                                null,
                                (response) -> {
                                    if (MySingleton.showErrorCode(getContext(), response)) {
                                        switchWishButton.setEnabled(true);
                                    }
                                },
                                error -> {
                                    MySingleton.showVolleyError(getContext(), error);
                                    switchWishButton.setEnabled(true);
                                }
                        );
                        // 5 s timeout, 3 retries, and a backoff multiplier of 1, so every retry
                        // uses the same timeout.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    } else {
                        switchWishButton.setEnabled(true);
                    }
                })
                .build()
                .show();
    }

    private void wishComplete() {
        // Only the room owner, whose user id equals roomId, may perform the wish; everyone else
        // gets a hint toast. The button is re-enabled after any response.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomId)) {
            switchWishButton.setEnabled(false);
            String url = ApiUtils.getApiWishingPerform("&wish_id=" + currentWish.wish_id);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    url,
                    null,
                    (response) -> {
                        MySingleton.showErrorCode(getContext(), response);
                        switchWishButton.setEnabled(true);
                    },
                    error -> {
                        MySingleton.showVolleyError(getContext(), error);
                        switchWishButton.setEnabled(true);
                    }
            );
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        } else {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.complete_wish_hint));
        }
    }

    /**
     * Replaces datas with the parsed "data" array; a missing array leaves the list empty. The
     * current status is then re-applied so the last row and scroll position match the new list.
     */
    private void getWishListFromServer() {
        String url = ApiUtils.getApiWishingWishList();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        datas.clear();
                        JSONArray array = response.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is turned back into a string and parsed into a Wish
                                // by JSONUtil.
                                datas.add(JSONUtil.fromJSON(array.optString(i), Wish.class));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        onWishStatusChanged(currentWish.wid, currentWish.progress, currentWish.status);
                    }
                },
                error -> {
                    MySingleton.showVolleyError(getContext(), error);
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * A RecyclerView that takes no touch input and moves only under its own linear Scroller, which
     * computeScroll advances frame by frame.
     */
    public static class SlotMachineRecyclerView extends RecyclerView {
        private Scroller scroller;
        /**
         * Scroller offset already applied, so each frame scrolls only by the difference.
         */
        private int scrollY;

        public SlotMachineRecyclerView(@NonNull Context context) {
            this(context, null);
        }

        public SlotMachineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SlotMachineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            // Disabled, and all three touch methods return false, so the user can't drag the reel.
            setEnabled(false);
            scroller = new Scroller(context, new LinearInterpolator());
        }

        public void startScroll() {
            scrollY = 0;
            Adapter adapter = getAdapter();
            if (adapter != null) {
                // The distance is the view height times the item count. For example, 31 rows at
                // 200 px give 6200 px over 3000 ms. Each row is one view high, so the maximum
                // scroll is 30 rows; RecyclerView stops at the end, which is the last row holding
                // currentWish.
                scroller.startScroll(0, 0, 0, getHeight() * adapter.getItemCount(), SCROLL_DURATION);
                invalidate();
            }
        }

        @Override
        public void stopScroll() {
            // Only the Scroller is stopped; the base RecyclerView stopScroll is not called.
            scroller.forceFinished(true);
        }

        @Override
        public void computeScroll() {
            if (scroller.computeScrollOffset()) {
                // Applies the movement since the last frame; invalidate requests another frame
                // until the Scroller finishes.
                scrollBy(0, scroller.getCurrY() - scrollY);
                scrollY = scroller.getCurrY();
                invalidate();
            }
            super.computeScroll();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false here drops touches before they reach the rows as well.
            return false;
        }
    }

    private class WishAdapter extends RecyclerView.Adapter<WishViewHolder> {
        private LayoutInflater inflater;

        WishAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            // 31 rows whenever the list has entries; the last one shows currentWish when its wid
            // is non-zero.
            return datas.isEmpty() ? 0 : 31;
        }

        @NonNull
        @Override
        public WishViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WishViewHolder(inflater.inflate(R.layout.slot_machine_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WishViewHolder holder, int position) {
            Wish wish;
            // The last row shows the real wish with its icon; other rows cycle through datas with
            // a question-mark icon. For example, with 4 wishes, position 9 binds datas.get(1).
            if (position == getItemCount() - 1 && currentWish.wid != 0) {
                wish = currentWish;
                holder.iconView.setImageURI(OtherUtils.getFileUrl(wish.icon));
            } else {
                wish = datas.get(position % datas.size());
                holder.iconView.setImageResource(R.drawable.lw_question);
            }
            holder.wishNameView.setText(wish.name);
            holder.progressView.setText(wish.progress);
        }
    }

    private class WishViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iconView;
        TextView wishNameView;
        TextView progressView;

        WishViewHolder(@NonNull View itemView) {
            super(itemView);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            // The list's height is read in a posted task and applied to each row, so every card
            // matches the list height.
            wishListView.post(()-> {
                layoutParams.height = wishListView.getHeight();
                itemView.setLayoutParams(layoutParams);
            });
            iconView = itemView.findViewById(R.id.wishIcon);
            wishNameView = itemView.findViewById(R.id.wishName);
            progressView = itemView.findViewById(R.id.wishProgress);
        }
    }

    private class HelpDialog extends AppCompatDialog {
        /**
         * Text view that show(String) fills before the dialog is displayed.
         */
        private TextView contentView;

        public HelpDialog(Context context) {
            super(context, 0);
            // Window attributes are applied before setContentView in the constructor.
            setWindowAttributes();
            setContentView(R.layout.dialog_slot_machine_help);
            findViewById(R.id.okButton).setOnClickListener(v -> dismiss());
            contentView = findViewById(com.lihang.R.id.content);
        }

        private void setWindowAttributes() {

            Window window = getWindow();

            //去掉背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //设置 Window Decor View 的padding为0
            View decorView = window.getDecorView();
            decorView.setPadding(0,0,0,0);

            //设置window宽高
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);

            //设置gravity
            window.setGravity(Gravity.CENTER);

            //设置动画
            window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);

            //设置阴影
            window.setDimAmount(0.4f);
        }

        public void show(String content) {
            contentView.setText(content);
            super.show();
        }

    }
}
