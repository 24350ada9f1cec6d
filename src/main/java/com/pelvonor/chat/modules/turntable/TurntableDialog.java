/*
 * Runs a diamond-paid prize wheel as a bottom dialog. Showing it fetches the wheel, balance, rules
 * and recent winners, then polls again every three seconds while it stays visible. Each spin
 * request returns the winning sector, which drives a rotation animation, a floating prize caption
 * and an immediate re-poll. Auto mode repeats spins once a second until the balance no longer
 * covers the cost. Winner history fills a queue that three award slots drain one entry at a time.
 * A send-gift shortcut posts a gift to the room's host and pushes the result into the live or
 * voice room widgets through RoomController.
 */
package com.pelvonor.chat.modules.turntable;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TurntableModel;
import com.pelvonor.chat.model.TurntableResultModel;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TurntableDialog extends AppCompatDialog {

    /**
     * Kept for the SelectDialog builder and for the resources and toasts used in sendGift.
     */
    private final Activity activity;
    private TextView diamondNumberView;
    private ImageView turntableBgView;
    private TextView helpContentView;
    private TurntableView turntableView;
    /**
     * Balance as the server's digit string, updated by every wheel, spin and balance response. It
     * stays null until the first response, and the start button and auto loop treat null as not
     * ready.
     */
    private String diamond;
    /**
     * Cost of one spin. It stays zero until the first wheel response arrives.
     */
    private int consumption;
    private ImageView autoLotteryButton;
    /**
     * Factor 2 makes the spin slow down sharply toward its end, so the wheel eases into the
     * winning sector.
     */
    private Interpolator interpolator = new DecelerateInterpolator(2);
    /**
     * Only the auto button's click listener flips this flag. dismiss() and the auto loop switch it
     * off by calling performClick on that button.
     */
    private boolean autoLottery;
    private String roomId;
    private View send_gift_layout;
    private String created_in;
    private String gift_id;
    private String waDiamond;
    /**
     * Queue of winner entries waiting for a free award slot. getDataFromServer refills it only
     * when it is empty, and setAllPrizes removes entries from the front.
     */
    private List<TurntableModel.HistoryListBean> datas = new ArrayList<>();
    private ConstraintLayout mPrizesView;
    private TurntableAwardView mTurntableAwardView1;
    private TurntableAwardView mTurntableAwardView2;
    private TurntableAwardView mTurntableAwardView3;

    /**
     * The futura face is used only for the floating prize captions. initView uses its own local
     * typeface for the balance.
     */
    private Typeface typeface;

    /**
     * Auto-spin loop driven by message 200. Each tick either spins and books the next tick one
     * second later, or stops auto mode when the balance is too low.
     */
    private Handler autoLotteryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Clearing any queued tick first keeps at most one tick pending, even when a click and
            // a delayed message overlap.
            message.getTarget().removeMessages(200);
            if (autoLottery) {
                if (diamond == null) {
                    message.getTarget().sendEmptyMessageDelayed(200, 1000);
                    return true;
                }
                // With digit strings, more digits means a larger number, so only equal-length
                // strings get parsed. Example: consumption 500 and "1200" has 4 digits against 3,
                // so it spins. "480" has the same length and 480 < 500, so auto mode stops.
                if (diamond.length() > String.valueOf(consumption).length()) {
                    startLottery();
                    message.getTarget().sendEmptyMessageDelayed(200, 1000);
                } else if (diamond.length() == String.valueOf(consumption).length() && Integer.valueOf(diamond) >= consumption) {
                    startLottery();
                    message.getTarget().sendEmptyMessageDelayed(200, 1000);
                } else {
                    // This click runs the auto button listener, which clears the flag, removes
                    // pending ticks and restores the icon.
                    autoLotteryButton.performClick();
                    ToastUtils.getInstance().showToast(getContext(), "钻石数量不足");
                }
            }
            return true;
        }
    });

    /**
     * Re-polls the wheel without resetting it. Each response or error books the next poll.
     */
    private Handler refreshDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            getDataFromServer(false);
            return true;
        }
    });

    /**
     * Fires once a second while queued winners remain, to fill the next free award slot.
     */
    private Handler prizeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            setAllPrizes();
            return true;
        }
    });

    private View.OnTouchListener pressScaleListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(1.12f).scaleY(1.12f).setDuration(100).setInterpolator(new DecelerateInterpolator()).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.animate().scaleX(1).scaleY(1).setDuration(100).setInterpolator(new AccelerateInterpolator()).start();
                    break;
            }

            // Returning false lets the view's own click listener still receive the touch after the
            // scale animation starts.
            return false;
        }
    };

    public TurntableDialog(Activity activity) {
        super(activity, 0);

        this.activity = activity;

        // The window is made transparent, full-width and bottom-aligned before the content is set.
        setWindowAttributes();
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_turntable);

        // This asset face is applied to the floating prize captions in setPrizesAnim.
        typeface = Typeface.createFromAsset(activity.getAssets(), "futura_condensed_extrabold.ttf");

        initView();
    }

    /**
     * The room id and source are stored before show() so that the first fetch can hide or show the
     * send-gift row and sendGift has its target.
     */
    public void show(String roomId, String created_in) {
        this.roomId = roomId;
        this.created_in = created_in;
        show();
    }

    @Override
    public void show() {
        super.show();
        // true requests a refresh, which loads the wheel's prize list, and a failure on this first
        // load closes the dialog.
        getDataFromServer(true);
        // Posting defers the background frame animation until after the view is laid out and
        // attached.
        turntableView.post(() -> ((AnimationDrawable) turntableBgView.getDrawable()).start());
    }

    @Override
    public void dismiss() {
        // If auto mode is running, it is switched off through its button so the flag, pending
        // ticks and icon reset together.
        if (autoLottery) {
            autoLotteryButton.performClick();
        }

        // Pending polls and slot updates are dropped so no handler touches the dialog after it
        // closes.
        refreshDataHandler.removeMessages(200);
        prizeHandler.removeMessages(200);
        // The history queue is emptied so the next show() loads fresh winners.
        datas.clear();
        ((AnimationDrawable) turntableBgView.getDrawable()).stop();
        super.dismiss();
    }

    private void initView() {
        View closeButton = findViewById(R.id.closeButton);
        closeButton.setOnTouchListener(pressScaleListener);
        closeButton.setOnClickListener(view -> dismiss());

        // This local shadows the field, so the balance text uses the DIN face and not the futura
        // one.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");

        diamondNumberView = findViewById(R.id.diamondNumber);
        diamondNumberView.setTypeface(typeface);

        turntableBgView = findViewById(R.id.turntableBg);
        turntableView = findViewById(R.id.turntable);

        helpContentView = findViewById(R.id.helpContent);

        View startButton = findViewById(R.id.startButton);
        startButton.setOnTouchListener(pressScaleListener);
        startButton.setOnClickListener(view -> {
            // Taps are ignored until the first response has supplied a balance.
            if (diamond == null) return;
            if (diamond.length() > String.valueOf(consumption).length()) {
                startLottery();
            } else if (diamond.length() == String.valueOf(consumption).length() && Integer.valueOf(diamond) >= consumption) {
                startLottery();
            } else {
                ToastUtils.getInstance().showToast(getContext(), "钻石数量不足");
            }
        });

        autoLotteryButton = findViewById(R.id.autoLotteryButton);
        autoLotteryButton.setOnClickListener(view -> {
            autoLottery = !autoLottery;
            // Any pending tick is removed on every toggle. Turning on schedules the first tick
            // after 1 ms, and turning off leaves nothing queued.
            autoLotteryHandler.removeMessages(200);
            if (autoLottery) {
                autoLotteryButton.setImageResource(R.drawable.icon_zhuanpan_tingzhilianchou);
                autoLotteryHandler.sendEmptyMessageDelayed(200, 1);
            } else {
                autoLotteryButton.setImageResource(R.drawable.icon_zhuanpan_lianchou);
            }
        });

        final View helpLayout = findViewById(R.id.helpLayout);
        final View turntableLayout = findViewById(R.id.turntableLayout);

        findViewById(R.id.helpButton).setOnClickListener(v -> {
            turntableLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.helpBackButton).setOnClickListener(v -> {
            helpLayout.setVisibility(View.GONE);
            turntableLayout.setVisibility(View.VISIBLE);
        });

        send_gift_layout = findViewById(R.id.send_gift_layout);
        send_gift_layout.setOnClickListener(view -> {
            // The confirmation appears only while the stored preference says to show it. Ticking
            // the reminder box turns it off for later sends.
            if (PreferenceManager2.getInstance().getTurntableSendGiftTips()) {
                SelectDialog.Builder(activity)
                        .setTitle("送主播钻石挖掘机")
                        .setMessage("(获赠" + waDiamond + "钻石)")
                        .setNoLongerCheckBoxStatus(true, false)
                        .setPositiveButtonText("送出")
                        .setOnSelectedListener((which, isReminder) -> {
                            // A which value of 0 leaves without sending.
                            if (which == 0) return;
                            if (isReminder) {
                                PreferenceManager2.getInstance().setTurntableSendGiftTips(false);
                            }
                            sendGift();
                        }).build().show();
            } else {
                sendGift();
            }
        });

        mPrizesView = findViewById(R.id.prizes);
        mTurntableAwardView1 = findViewById(R.id.turntableAwardView1);
        mTurntableAwardView2 = findViewById(R.id.turntableAwardView2);
        mTurntableAwardView3 = findViewById(R.id.turntableAwardView3);
    }

    private void sendGift() {
        // The room id doubles as the host's user id, since it is also sent as to_uid, so a match
        // means the user would be gifting themselves.
        if (TextUtils.equals(roomId, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            ToastUtils.getInstance().showToast(activity,
                    activity.getResources().getString(R.string.send_gift_to_own_tips));
            return;
        }

        // Sends a single gift of gift_id to the host, using the id taken from the latest wheel
        // response.
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" +
                roomId + "&roomid=" + roomId + "&number=" + 1
                + "&created_in=" + created_in + "&created_in_id=" + roomId);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(activity, response)) {
                    return;
                }
                JSONObject coinLog = response.getJSONObject("coin_log");
                if (coinLog != null && coinLog.get("has_coins") != null) {
                    long balance = coinLog.getLong("has_coins");
                    UserHelper.getInstance().getUser().setCoins(balance);
                }

                GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                        String.valueOf(roomId), response.toString());
                if (giftChatEntity.getGiftModel() != null) {
                    GiftModel model = giftChatEntity.getGiftModel();
                    if (model != null) {
                        showLocalGiftEffect(giftChatEntity);
                        // Room money is updated only when the gift has a non-null but empty effect
                        // and a non-zero room amount.
                        if (model.getEffect() != null && model.getEffect().isEmpty() && model.getRoom_money() != 0)
                            updateRoomMoney(model);
                        updateRoomRankAndIntegral(model);
                    }
                }
                // The balance is refetched because sending the gift changes it.
                getDiamond();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // Zero retries means a timed-out gift request is not sent again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void getDiamond() {
        String url = ApiUtils.getApiUserInfo("diamond");

        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {

                // A failed request or a missing field leaves the previous balance and text
                // unchanged.
                diamond = response.getString("diamond");
                diamondNumberView.setText(String.format(" : %1$s", OtherUtils.format3Num(diamond)));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {

        });
        // Up to three retries with 5 s timeouts, since this request only reads the balance.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void updateRoomMoney(GiftModel giftModel) {
        ARoomPresenter roomPresenter;

        if (isVoice()) {
            roomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
        } else {
            roomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
        }
        // The host's level values go into the shared room state before the user list is updated
        // from the same model.
        getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
        getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
        getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());

        // Only a WidgetsHelper exposes the room user list, so other helpers skip the display
        // update.
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            (((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList()).updateRoomMoney(giftModel.getRoom_money());
            (((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList()).updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
        }
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showLocalGiftEffect(GiftChatEntity cEntity) {
        // A failure in the chat panel is ignored so the room message list below still shows the
        // effect.
        try {
            AVChatMsgHelper.getInstance().getAVChatMsgListPanel().showLocalGiftEffect(cEntity);
        } catch (Exception ignored) {

        }


        ARoomPresenter mBaseLiveRoomPresenter;
        if (isVoice()) {
            mBaseLiveRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
        } else {
            mBaseLiveRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
        }

        // The presenter comes from the voice or live slot according to the current room type.
        mBaseLiveRoomPresenter.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(cEntity);
    }

    private void updateRoomRankAndIntegral(GiftModel model) {
        ARoomPresenter roomPresenter;
        if (isVoice()) {
            roomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
        } else {
            roomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
        }

        // Only the voice widgets helper has a seat view that shows rank and points.
        if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateRankAndIntegral(model);
        }
    }

    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // With no room manager this returns false, so gifts are treated as video-room gifts.
        return roomManager != null ? "voice".equalsIgnoreCase(roomManager.getRoomType()) : false;
    }

    private void getDataFromServer(boolean clear) {
        // is_refresh=1 is sent only on the first load from show(). Polls send 0.
        String url = ApiUtils.getApiGameWheel(clear ? "&is_refresh=1" : "&is_refresh=0");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                TurntableModel turntableModel = JSONUtil.fromJSON(response, TurntableModel.class);
                diamond = turntableModel.diamond;
                consumption = turntableModel.consumption;
                helpContentView.setText(turntableModel.rule);
                diamondNumberView.setText(String.format(" : %1$s", OtherUtils.format3Num(diamond)));
                // The wheel's sectors are set only on the refreshing load, so polls do not redraw
                // it during a spin.
                if (clear) turntableView.setData(turntableModel.prize_list);

                // New history is taken only once the previous batch has been fully shown, so polls
                // that arrive while entries are still queued add nothing.
                if (datas.isEmpty()) {
                    datas.addAll(turntableModel.history_list);
                    setAllPrizes();
                }

                gift_id = turntableModel.wa.id;
                waDiamond = turntableModel.wa.diamond;
                // The gift row is hidden when show() was called without a room id.
                send_gift_layout.setVisibility(TextUtils.isEmpty(roomId) ? View.GONE : View.VISIBLE);
            } else if (clear) {
                dismiss();
                return;
            }

            // The next poll is booked only while the dialog is visible, three seconds after this
            // response.
            refreshDataHandler.removeMessages(200);
            if (isShowing())
                refreshDataHandler.sendEmptyMessageDelayed(200, 3000);
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            // A network failure on the first load closes the dialog. Later failures keep polling.
            if (clear) dismiss();
            else {
                refreshDataHandler.removeMessages(200);
                if (isShowing())
                    refreshDataHandler.sendEmptyMessageDelayed(200, 3000);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void startLottery() {
        String url = ApiUtils.getApiGameWheelResult();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                TurntableResultModel turntableResultModel = JSONUtil.fromJSON(response, TurntableResultModel.class);
                diamond = turntableResultModel.diamond;
                diamondNumberView.setText(String.format(" : %1$s", OtherUtils.format3Num(diamond)));
                // The running spin is cancelled and the wheel reset to 0° so every spin starts
                // from the same orientation.
                turntableView.animate().cancel();
                turntableView.setRotation(0);
                // Ten sectors of 36° plus four full turns of 1440°. Example: index 3 gives (10 -
                // 3) × 36 + 1440 = 1692°. Index 0 gives 1800°, so the wheel lands where it
                // started.
                turntableView.animate().rotation((10 - turntableResultModel.index) * 36 + 1440)
                        .setDuration(5600).setInterpolator(interpolator).start();
                // A non-zero index triggers an immediate poll to load the new history and shows a
                // caption for the first prize.
                if (turntableResultModel.index != 0) {
                    refreshDataHandler.removeMessages(200);
                    if (isShowing())
                        refreshDataHandler.sendEmptyMessageDelayed(200, 1);
                    if (turntableResultModel.prize != null && !turntableResultModel.prize.isEmpty()) {
                        TurntableResultModel.Prize prize = turntableResultModel.prize.get(0);
                        setPrizesAnim("抽中 " + prize.getName() + "×" + prize.getNumber());
                    }
                }
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // Zero retries, so a slow spin request is never re-sent and charged twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setWindowAttributes() {
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the window sit as a
        // bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setDimAmount(0.2f);
        window.setWindowAnimations(R.style.BSheetDialog);
    }

    private void setPrizesAnim(String text) {
        TextView tv = new TextView(getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                OtherUtils.dpToPx(20));
        // Constrained to the parent's bottom and both sides, so each caption starts centered at
        // the bottom of the prizes area.
        params.bottomToBottom = 0;
        params.startToStart = 0;
        params.endToEnd = 0;
        // Inserting at index 0 draws the new caption underneath any captions still floating.
        mPrizesView.addView(tv, 0, params);
        tv.setTypeface(typeface);
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getContext().getResources().getColor(R.color.bright_yellow_count_color));
        tv.setShadowLayer(1, 0, 1, getContext().getResources().getColor(R.color.pink_1));
        tv.getPaint().setFakeBoldText(true);
        tv.setText(text);
        startPrizesAnim(tv);
    }

    private void startPrizesAnim(View tv) {
        // The caption holds for 1.3 s, then rises 80 dp while fading out over 0.7 s.
        tv.animate().translationY(-OtherUtils.dpToPx(80))
                .alpha(0)
                .setStartDelay(1300)
                .setDuration(700)
                .withEndAction(() -> {
                    // Removing the caption at the end keeps finished captions from building up in
                    // the layout.
                    mPrizesView.removeView(tv);
                }).start();
    }

    private void setAllPrizes() {
        if (datas.isEmpty()) return;

        // The first slot that is not visible takes the next entry. When all three are busy,
        // nothing is removed and the entry waits for the next tick.
        if (mTurntableAwardView1.getVisibility() != View.VISIBLE) {
            TurntableModel.HistoryListBean item = datas.remove(0);
            mTurntableAwardView1.setData(item.avatar, item.content);
            startAllPrizes(mTurntableAwardView1);
        } else if (mTurntableAwardView2.getVisibility() != View.VISIBLE) {
            TurntableModel.HistoryListBean item = datas.remove(0);
            mTurntableAwardView2.setData(item.avatar, item.content);
            startAllPrizes(mTurntableAwardView2);
        } else if (mTurntableAwardView3.getVisibility() != View.VISIBLE) {
            TurntableModel.HistoryListBean item = datas.remove(0);
            mTurntableAwardView3.setData(item.avatar, item.content);
            startAllPrizes(mTurntableAwardView3);
        }

        // Another tick is booked one second later while entries remain, and a pending one is
        // replaced rather than added to.
        prizeHandler.removeMessages(200);
        if (!datas.isEmpty())
            prizeHandler.sendEmptyMessageDelayed(200, 1000);
    }

    private void startAllPrizes(View view) {
        // Visible marks the slot as busy for setAllPrizes until the animation ends.
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_turntable_prizes);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE frees the slot for the next entry without changing
                // the layout.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }
}
