/*
 * Shows gift announcements one at a time as a banner that slides across the screen from right to
 * left. setChatEntity starts a banner at once, or adds the entity to a FIFO queue while one is
 * already on screen. show(ChatEntity) fills the texts and image and sizes the content to the
 * measured text. The private show() then runs a single reused 10-second animator. When that
 * animator ends, the view is hidden and the next queued entity is shown, until the queue is empty
 * and isShowing goes back to false.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.LinkedList;

public class RoomLuxuryPaodaoView extends CustomBaseViewRelative {
    public static final String TAG = RoomLuxuryPaodaoView.class.getSimpleName();
    private TextView mSender, mSender_to, mGift_name;
    private ImageView mGiftImage;

    private Context context;

    private ValueAnimator valueAnimator;
    /**
     * Entities waiting while a banner runs. They are added at the tail and taken from the head
     * when the animation ends.
     */
    private LinkedList<RoomRoadEntity> roomRoadEntityList = new LinkedList<>();
    private FrameLayout root;
    private LinearLayout root_layout;
    private RoomRoadEntity roomRoadEntity;
    /**
     * Set to true by show and back to false when the animator ends with an empty queue.
     * setChatEntity uses it to decide between queueing and showing, and doJump acts only while it
     * is true.
     */
    private boolean isShowing = false;
    /**
     * Pixel width of the banner content from the last show(ChatEntity). The update listener reads
     * it on every frame.
     */
    private int width;
    private int screenWidth;


    public RoomLuxuryPaodaoView(Context context) {
        super(context);
    }

    public RoomLuxuryPaodaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initView() {
        screenWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext);
        root = findViewById(R.id.root);
        root_layout = findViewById(R.id.root_layout);
        mSender = (TextView) this
                .findViewById(R.id.room_luxury_paodao_sender);
        mSender_to = (TextView) this
                .findViewById(R.id.room_luxury_paodao_to);
        mGiftImage = (ImageView) this
                .findViewById(R.id.room_luxury_paodao_imge);
        mGift_name = (TextView) this
                .findViewById(R.id.room_luxury_paodao_gift_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_luxury_paodao;
    }

    public void setChatEntity(Context context, ChatEntity chatEntity) {
        this.context = context;
        if (isShowing) {
            roomRoadEntityList.add((RoomRoadEntity) chatEntity);
        } else {
            show(chatEntity);
        }
    }

    public void show(ChatEntity chatEntity) {
        isShowing = true;
        roomRoadEntity = (RoomRoadEntity) chatEntity;

        roomRoadEntity.getSpannableString(context, null);

        Paint paint = new Paint();
        paint.setTextSize(OtherUtils.sp2px((float) 12));

        String paoDaoNickName = roomRoadEntity.getPaoDaoNickName();
        mSender.setText(paoDaoNickName);
        paint.setFakeBoldText(true);
        // Names are measured in fake bold at 12sp and padded by 10% so the bold glyphs fit; a name
        // measuring 100 px gets 110 px.
        int paoDaoNickNameLength = (int) (1.1f * paint.measureText(paoDaoNickName));
        paint.setFakeBoldText(false);

        String to = "送给";
        // The fixed connecting word is measured plain, with no padding.
        int toLength = (int) (1 * paint.measureText(to));

        String paoDaoToNickName = roomRoadEntity.getPaoDaoToNickName();
        mSender_to.setText(paoDaoToNickName);
        paint.setFakeBoldText(true);
        int paoDaoToNickNameLength = (int) (1.1f * paint.measureText(paoDaoToNickName));

        String imgUrl = roomRoadEntity.getImgUrl();
        OtherUtils.displayImage(getContext(), imgUrl, mGiftImage);

        String paoDaoGiftName = roomRoadEntity.getPaoDaoGiftName();
        mGift_name.setText(paoDaoGiftName);
        paint.setFakeBoldText(true);
        int pooDaoGiftNameLength = (int) (1.1f * paint.measureText(paoDaoGiftName));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGift_name.getLayoutParams();
        layoutParams.width = pooDaoGiftNameLength;
        mGift_name.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root_layout.getLayoutParams();
        // The total is the three padded text widths, the plain connector and 16 dp of fixed
        // spacing.
        width = paoDaoNickNameLength + toLength + paoDaoToNickNameLength + OtherUtils.dpToPx(16) + pooDaoGiftNameLength + 0;
        params.width = width;
        root_layout.setLayoutParams(params);

        show();
    }

    private void show() {
        this.setAlpha(1f);
        this.setVisibility(VISIBLE);

        // A negative scroll shifts the content right by a full screen width, so the banner starts
        // just off the right edge before the first frame.
        root.scrollTo(-screenWidth, 0);

        final int length = screenWidth + width;
        if (valueAnimator == null) {
            // Built only on first use and then kept, with its listeners, for every later banner.
            valueAnimator = ValueAnimator.ofInt(length);
            // A null interpolator makes ValueAnimator use linear timing, so the banner moves at
            // constant speed.
            valueAnimator.setInterpolator(null);
            valueAnimator.setDuration(10000);
            valueAnimator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                // the animator is reused, so the distance is taken from the current width
                root.scrollTo((int) (width - ((screenWidth + width) * (1 - fraction))), 0);
                // Fades in over the first 20% (fraction 0.1 gives alpha 0.5) and out over the last
                // 23%. The factor is 1/0.23, so alpha is about 1 at 0.77 and 0 at the end.
                if (fraction <= 0.2f) {
                    setAlpha(fraction * 5);
                } else if (fraction >= 0.77f) {
                    setAlpha((1 - fraction) * 4.3478255f);
                } else {
                    setAlpha(1);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    RoomLuxuryPaodaoView.this.setVisibility(GONE);
                    if (roomRoadEntityList.isEmpty()) {
                        isShowing = false;
                    } else {
                        show(roomRoadEntityList.remove());
                    }
                }
            });
        } else {
            valueAnimator.cancel();
        }
        valueAnimator.start();
    }

    public void doJump(Activity activity) {
        // Acts only while a banner is showing, and on the entity currently displayed rather than a
        // queued one.
        if (roomRoadEntity != null && isShowing) {
            roomRoadEntity.doJump(activity);
        }
    }

    public void destroy() {
        // The queue is cleared before the cancel. If the animator was running, its end callback,
        // which Android also calls on cancel, then finds no next entity to show.
        isShowing = false;
        if (roomRoadEntityList != null) {
            roomRoadEntityList.clear();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
