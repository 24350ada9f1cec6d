/*
 * Shows one award banner at a time for a room gift: a sender avatar, a text line and either a coin
 * icon or the gift's image. The banner is slid in by an XML animation and later slid out.
 * showAwardInfo cancels any pending hide and fills the views through showInfo or showOtherInfo.
 * showInfo handles a coin win, with colored spans over text that getNewLineText breaks into two
 * lines; showOtherInfo handles egg, box or plain gift text. show then plays the entry animation,
 * whose end posts the shared runnable on handler; that runnable calls hide, whose slide-and-fade
 * ends in reset. setCleanMode and each new award cancel that same runnable first.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomCommonAwardView1 extends RoomCommonAwardView {
    private TextView textView_awardInfo;
    private SimpleDraweeView imageView_avatar;
    private ImageView iv_vip_level;
    private ImageView mMoney, mGiftImage;
    private ARoomPresenter aRoomPresenter;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view; only the shared runnable is posted here, which lets removeCallbacks cancel it.
     */
    private Handler handler = new Handler();

    private AnimationSet anim_hide;
    /**
     * Index at which getNewLineText inserted the line break, counted in the text before the break;
     * showInfo reads it right after that call to move span bounds past the newline.
     */
    private int spaceIndex;
    /**
     * Last award shown, kept so the avatar click can open the sender's info popup.
     */
    private GiftModel mGiftModel;

    public RoomCommonAwardView1(Context context) {
        super(context);
    }

    public RoomCommonAwardView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showAwardInfo(GiftModel awardInfo) {
        if (awardInfo == null) {
            return;
        }

        // Drops a hide still waiting from the previous award so it cannot slide this one out
        // early, then stops any running animation and hides the view before it is refilled.
        handler.removeCallbacks(runnable);

        clearAnimation();
        setVisibility(GONE);

        mGiftModel = awardInfo;

        // An empty message text means a coin win; any other text selects the egg, box or gift
        // wording with the gift image.
        if (TextUtils.isEmpty(mGiftModel.getMsg_text())) {
            showInfo(awardInfo);
        } else {
            showOtherInfo(awardInfo);
        }
        show(awardInfo.getType());
    }

    /**
     * 展示喜获金币的信息
     */
    private void showInfo(GiftModel data) {
        if (data == null) {
            return;
        }

        imageView_avatar.setImageURI(OtherUtils.getFileUrl(data.getFrom_avatar()));
        data.getUser_vip_data();

        // Turns false once one bound has been moved past the inserted newline; later bounds are
        // computed from that already shifted bound, so they must not be shifted again.
        boolean oneLine = true;
        String giftInfo = data.getFrom_nickname() + "送出" + data.getGift_name() + "，喜获" +
                OtherUtils.format3Num(data.getWin_coin()) + "金币";

        // 处理换行
        String newLineText = getNewLineText(giftInfo);
        SpannableString smallSpan = new SpannableString(newLineText);

        int avatar_start = 0;
        int avatar_end = data.getFrom_nickname().length() + avatar_start;

        // Example: a 5-character nickname with spaceIndex 4 gives avatar_end 5, which becomes 6 so
        // the white span also covers the newline that now sits inside the nickname.
        if (avatar_end >= spaceIndex) {
            oneLine = false;
            avatar_end++;
        }
        smallSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)),
                avatar_start, avatar_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The +2 must equal the length of the literal placed after the nickname in giftInfo, and
        // the +3 below the literal after the gift name; editing that text means editing these
        // offsets.
        int gift_start = avatar_end + 2;  // 送出

        if (oneLine) {
            if (gift_start >= spaceIndex) {
                gift_start += 1;
                oneLine = false;
            }
        }
        int gift_end = gift_start + data.getGift_name().length();
        if (oneLine) {
            if (gift_end >= spaceIndex) {
                gift_end += 1;
                oneLine = false;
            }
        }
        smallSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)),
                gift_start, gift_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int win_coin_start = gift_end + 3; //，喜获
        if (oneLine) {
            if (win_coin_start >= spaceIndex) {
                win_coin_start += 1;
                oneLine = false;
            }
        }
        // Uses the same format3Num result as giftInfo, so the colored span is exactly as long as
        // the coin count in the text.
        int win_coin_end = win_coin_start + OtherUtils.format3Num(data.getWin_coin()).length();
        if (oneLine) {
            if (win_coin_end >= spaceIndex) {
                win_coin_end += 1;
                oneLine = false;
            }
        }
        smallSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift)),
                win_coin_start, win_coin_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_awardInfo.setText(smallSpan);
        mMoney.setVisibility(VISIBLE);
        mGiftImage.setVisibility(GONE);
    }

    /**
     * 其他展示样式
     */
    private void showOtherInfo(GiftModel data) {
        if (data == null) {
            return;
        }
        imageView_avatar.setImageURI(OtherUtils.getFileUrl(data.getFrom_avatar()));

        if (data.getUser_vip_data() != null) {
            data.getUser_vip_data().getLevel();
        }

        String giftInfo;
        // Egg is checked before box, so a model flagged as both gets the egg wording; the fixed
        // newline always puts the gift name on the second line.
        if (data.isEgg()) {
            giftInfo = data.getFrom_nickname() + "砸蛋喜得" + "\n" + data.getGift_name();
        } else if (data.isBox()) {
            giftInfo = data.getFrom_nickname() + "开箱送出" + "\n" + data.getGift_name();
        } else {
            giftInfo = data.getFrom_nickname() + "送" + "\n" + data.getGift_name();
        }
        textView_awardInfo.setText(giftInfo);
        mMoney.setVisibility(GONE);
        mGiftImage.setVisibility(VISIBLE);
        OtherUtils.glideLoadImage(data.getGift_img(), mGiftImage, getContext(), false);
    }

    /**
     * 字符串中有英文字符和汉字，在中间换行
     */
    private String getNewLineText(String str) {
        // Counts characters with a code below 256 (binary form of at most 8 digits), over the
        // whole string and over its first half. It then splits after index half, with half =
        // (length - sum + 2 * sum_half) / 2. Example: two Latin letters followed by eight Chinese
        // characters give length 10, sum 2, sum_half 2, half 6, so seven characters go on line
        // one. spaceIndex is stored as a side effect.
        char[] chars = str.toCharArray();
        int sum = 0;
        for (int i = 0; i < chars.length; i++) {
            if (Integer.toBinaryString(chars[i]).length() <= 8) {  // 字符
                sum++;
            }
        }
        int sum_half = 0;
        for (int j = 0; j < chars.length / 2; j++) {
            if (Integer.toBinaryString(chars[j]).length() <= 8) {
                sum_half++;
            }
        }
        int half = (str.length() - (sum - sum_half) + sum_half) / 2;
        spaceIndex = half + 1;
        String first = str.substring(0, half + 1);
        String second = str.substring(half + 1, str.length());
        return first + "\n" + second;
    }

    @Override
    protected void initView() {
        textView_awardInfo = (TextView) findViewById(R.id.textView_awardInfo);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        iv_vip_level = (ImageView) findViewById(R.id.iv_vip_level);
        mMoney = (ImageView) findViewById(R.id.iv_money_bg);
        mGiftImage = (ImageView) findViewById(R.id.iv_gift_img);
        // Only a LiveRoomPresenter opens the user info popup; with no presenter set through
        // setARoomPresenter, or before any award is shown, the click does nothing.
        imageView_avatar.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mGiftModel != null && aRoomPresenter != null) {
                    if (aRoomPresenter instanceof LiveRoomPresenter)
                        aRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(mGiftModel.getFrom_uid()), mGiftModel.getFrom_nickname(), mGiftModel.getFrom_avatar());
                }
            }
        });
    }

    public void setARoomPresenter(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;
    }

    /**
     * Makes the view visible and plays the entry animation after a 200 ms offset; fillAfter keeps
     * the end position, and the animation's end schedules the hide with this award's type.
     */
    private void show(final int type) {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_show);
        animation.setFillAfter(true);
        animation.setStartOffset(200);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                postHide(type);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private Runnable runnable =
            new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };

    private void postHide(int type) {
        // Type 2 stays 5000 ms, every other type 3000 ms, counted from the end of the entry
        // animation.
        handler.postDelayed(runnable, (type == 2 ? 5000 : 3000));
    }

    private void hide() {
        // A new set is built on each call, because the slide distance is the view's width at hide
        // time. The view slides left by that width while fading from opaque to clear over 300 ms,
        // then reset leaves it INVISIBLE.
        anim_hide = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -this.getWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        anim_hide.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        anim_hide.addAnimation(alphaAnimation);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim_hide.setDuration(300);
        startAnimation(anim_hide);
    }

    @Override
    public void reset() {
        setVisibility(INVISIBLE);
    }

    /**
     * Cancels the pending hide and any running animation at once and leaves the view invisible;
     * any exception is printed and swallowed.
     */
    public void setCleanMode() {
        try {
            handler.removeCallbacks(runnable);
            clearAnimation();
            setVisibility(INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_common_award_view;
    }
}
