/*
 * Implements the chat room's bottom input dialog, where the user types text, picks emoticons, taps
 * greeting phrases or preset trumpet lines, and sends the result. A plain message goes out as a
 * GET to the room send API; fly-screen and horn messages go out as a POST to the bullet or speaker
 * API. updateView switches panels by leaving the current InputMode and then entering the new one.
 * Each panel is shown by a runnable posted on uiHandler after a short delay, and each hide method
 * cancels that runnable so a fast switch cannot reveal a stale panel. A TextWatcher keeps a
 * running character count, sunCount, against a limit, and a layout listener reads the visible
 * window frame to tell when the keyboard closes and dismiss the dialog. container and
 * liveRoomPresenter are used without null checks in callbacks, so setContainer and
 * setLiveRoomPresenter need to run before those callbacks fire.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmoticonPickerView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.flowlayout.TagAdapter;
import com.pelvonor.chat.customview.flowlayout.TagFlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.FansClubPick;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.TrumpetAdapter;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InputTextMsgDialog extends Dialog implements IEmoticonSelectedListener {

    public static final String TAG = InputTextMsgDialog.class.getSimpleName();
    /**
     * Delay in milliseconds before a posted show runnable runs. hideInputMethod, hideEmojiLayout,
     * hideTrumpetLayout and hideGreetingInfoTagFlow remove the matching runnable, so a hide issued
     * within this window cancels the pending show.
     */
    private static final int SHOW_LAYOUT_DELAY = 100;
    /**
     * Supplies the activity used for the fans-group panel, for error display of the fans-club
     * fetch and for forwarding touches the dialog does not consume; it is set through
     * setContainer.
     */
    protected TContainer container;

    /**
     * Target of an @-mention. doSend and doSend2 append it as to_uid once and then set it to an
     * empty string, so only the next message is addressed to that user.
     */
    private String userId;
    private EditText messageEditText;
    private TextView button_send;
    private CheckBox input_type;
    private EmoticonPickerView emoticonPickerView;
    private InputMethodManager imm;
    /**
     * Created in init with the no-argument constructor, so it posts to the looper of the thread
     * that builds the dialog; all delayed panel shows and the delayed dismiss run there.
     */
    private Handler uiHandler;
    /**
     * The keyboard height difference from the previous layout pass. Comparing it with the new
     * value shows a change from keyboard up (greater than 0) to keyboard down (0 or less); dismiss
     * resets it to 0.
     */
    private int mLastDiff = 0;

    /**
     * Set to true when a send happens while the emoticon or greeting panel is visible. The layout
     * listener then takes the branch that dismisses in EMOTICON or GREETING mode instead of the
     * keyboard-closed branch. A tap on the edit box and init(String, String, String) clear it.
     */
    private boolean isShowEmoji = false;
    /**
     * Read once in init; the layout listener subtracts the visible frame bottom from it to get the
     * keyboard height difference.
     */
    private int screen_height = 0;
    /**
     * A positive difference equal to this height is not treated as a keyboard, so the message list
     * margin is left alone.
     */
    private int status_height = 0;

    private final int MAX_COUNT = 30;
    private final int MAX_COUNT_FLY = 30;
    private final int MAX_COUNT_HORN = 30;
    /**
     * Set in onTextChanged to the number of characters just inserted. Together with start,
     * afterTextChanged uses it to pick out and check only the new text.
     */
    private int count;//一次添加的个数
    /**
     * Running length used for the input limit. It is resynced to the real length in
     * beforeTextChanged while below the limit, lowered on deletes, raised on inserts with an
     * emoticon counted as 2, and checked by onSendListener and the fly radio listeners.
     */
    private int sunCount;
    /**
     * Offset where the last edit began, as reported to onTextChanged.
     */
    private int start;
    /**
     * Selection after the edit, captured in onTextChanged; afterTextChanged counts back from it to
     * delete inserted text that goes over the limit.
     */
    private int selectionStart;
    private int selectionEnd;
    private boolean isTrimmingOverflow = false;

    /**
     * The three prices are set by setBulletPrice and formatted into the input hints; until that
     * call they are 0.
     */
    private int bullet_price;
    private int broadcast_bullet_price;
    private int speaker_price;

    private View trumpetLayout;
    public TextView mTvBarrage;
    public TextView mTvBarrageOn;
    public ImageView mIvBarrageClose;
    public View mLlBarrageView;
    public View mLlInputView;
    private RecyclerView trumpetListView;
    public TrumpetAdapter mTrumpetAdapter;

    private ConstraintLayout greetingInfoLayout;
    private TagFlowLayout greetingInfoTagFlow; // 历史话术
    /**
     * Filled by setGreetingInfo; the tag click listener indexes into it by tag position, so it
     * must match the adapter set on greetingInfoTagFlow.
     */
    private List<String> greeting_list;

    private TextView greetingInfoCommon1;
    private TextView greetingInfoCommon2;
    private TextView greetingInfoCommon3;

    private View fansGroupEmpty;
    private ImageView fansGroupLevel;
    private TextView fansGroupName;
    /**
     * Stays null until the first tap on the fans-group button, which inflates its ViewStub once
     * and reuses the panel after that.
     */
    private InputTextMsgDialogOfFansGroup inputTextMsgDialogOfFansGroup;
    private CheckBox fly_screen_check;
    private CheckBox fly_screen_type_check;
    private RadioGroup rg_fly_screen_type;
    private RadioButton rb_room_fly;
    private RadioButton rb_global_fly;
    private RadioButton rb_global_horn;

    private ARoomPresenter liveRoomPresenter;

    /**
     * updateView acts only on TEXT, EMOTICON, GREETING and TRUMPET; the other values fall through
     * to the default case with no layout change.
     */
    enum InputMode {
        TEXT,       //文字
        EMOTICON,   //表情
        MORE,       //跟多（游戏）
        VIDEO,      //视频
        NONE,    //无
        GREETING, // 话语
        TRUMPET, // 弹幕
    }

    /**
     * Starts as NONE, so the first show's updateView(TEXT) is not skipped as an unchanged mode.
     * The field is not reset on dismiss, so a later show while still in TEXT is skipped.
     */
    private InputMode inputMode = InputMode.NONE;
    private Context mContext;
    /**
     * Shows the emoticon picker and raises the room message list by 202 dp so it sits above the
     * picker.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
            setMessageListBottomMargin(OtherUtils.dpToPx(202));
        }
    };

    /**
     * Only makes the trumpet list visible; unlike the emoticon and greeting runnables it does not
     * change the message list margin.
     */
    private Runnable showTrumpetRunnable = new Runnable() {
        @Override
        public void run() {
            trumpetLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shows the greeting tags and raises the message list by 200 dp.
     */
    private Runnable showGreetingRunnable = new Runnable() {
        @Override
        public void run() {
            greetingInfoTagFlow.setVisibility(View.VISIBLE);
            setMessageListBottomMargin(OtherUtils.dpToPx(200));
        }
    };

    /**
     * Opens the soft keyboard. hideInputMethod removes it, so closing the keyboard within the
     * delay keeps it from reopening.
     */
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(messageEditText);
        }
    };

    /**
     * Does nothing when the mode is unchanged. Otherwise it undoes the old mode before storing and
     * entering the new one.
     */
    private void updateView(InputMode newInputMode) {
        if (newInputMode == inputMode) {
            return;
        }

        // Must run before inputMode is replaced, because leavingCurrentState switches on the old
        // mode.
        leavingCurrentState();

        inputMode = newInputMode;

        switch (newInputMode) {
            case TEXT:
                switchToTextLayout(true);
                break;

            case EMOTICON:
                toggleEmojiLayout();
                break;

            case GREETING:
                showGreetingInfoTagFlow();
                break;

            case TRUMPET:
                toggleTrumpetLayout();
                break;

            default:
                break;
        }
    }

    /**
     * Has cases for TEXT, EMOTICON and GREETING only; the trumpet panel is hidden by the enter
     * methods that call hideTrumpetLayout.
     */
    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                // Passing false hides the keyboard instead of scheduling it.
                switchToTextLayout(false);
                break;

            case EMOTICON:
                hideEmojiLayout();
                break;

            case GREETING:
                hideGreetingInfoTagFlow();
                break;

            default:break;
        }
    }

    /**
     * Hides the picker and greeting tags first so a panel and the keyboard are not shown together.
     * It then relayouts and focuses the field before asking InputMethodManager to show the
     * keyboard with no flags.
     */
    private void showInputMethod(EditText messageEditText) {
        hideEmojiLayout();
        hideGreetingInfoTagFlow();
        messageEditText.requestLayout();  // 强制更新一下布局
        messageEditText.requestFocus();
        imm.showSoftInput(messageEditText, 0);
    }

    public void hideInputMethod() {
        // Cancels a pending keyboard show before hiding, so a queued showTextRunnable cannot open
        // the keyboard again afterwards.
        uiHandler.removeCallbacks(showTextRunnable);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    //设置文本消息模式
    private void switchToTextLayout(boolean focus) {
        hideEmojiLayout();
        hideGreetingInfoTagFlow();
        hideTrumpetLayout();

        if (focus) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    private void toggleTrumpetLayout() {
        if (trumpetLayout == null && trumpetLayout.getVisibility() != View.GONE) {
            hideTrumpetLayout();
            hideGreetingInfoTagFlow();
            hideEmojiLayout();
        } else {
            showTrumpetLayout();
        }

    }

    /**
     * Closes the keyboard, emoticon picker and greeting tags and resets the emoticon toggle
     * checkbox, then posts the delayed trumpet show.
     */
    private void showTrumpetLayout() {
        hideInputMethod();
        hideEmojiLayout();
        input_type.setChecked(false);
        hideGreetingInfoTagFlow();
        uiHandler.postDelayed(showTrumpetRunnable, SHOW_LAYOUT_DELAY);
    }

    /**
     * Cancels a pending trumpet show and hides the list; it is null-safe for the layout view.
     */
    protected void hideTrumpetLayout() {
        uiHandler.removeCallbacks(showTrumpetRunnable);
        if (trumpetLayout != null) {
            trumpetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换键盘和表情布局
     */
    private void toggleEmojiLayout() {
        if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
            // 当前是文本布局时，修改为表情布局
            showEmojiLayout();
        } else {
            // 当前是表情布局时，修改为文本布局，一般点击会进入到这一步
            hideEmojiLayout();
            hideGreetingInfoTagFlow();
        }
    }

    //显示表情
    private void showEmojiLayout() {
        hideInputMethod();
        hideTrumpetLayout();
        fly_screen_check.setChecked(false);
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        // Passes this dialog, as the IEmoticonSelectedListener, to the picker right away, while
        // the picker becomes visible only after the delay.
        emoticonPickerView.show(this);
    }

    /**
     * 隐藏表情
     */
    protected void hideEmojiLayout() {
        // Cancels a pending picker show so it cannot reappear after being hidden.
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the keyboard and picker, then posts the delayed greeting show. The trumpet list is
     * not hidden here.
     */
    private void showGreetingInfoTagFlow() {
        hideInputMethod();
        hideEmojiLayout();
        uiHandler.postDelayed(showGreetingRunnable, SHOW_LAYOUT_DELAY);
    }

    /**
     * Cancels a pending greeting show and hides the tag flow if it has been found.
     */
    private void hideGreetingInfoTagFlow() {
        uiHandler.removeCallbacks(showGreetingRunnable);
        if (greetingInfoTagFlow != null) {
            greetingInfoTagFlow.setVisibility(View.GONE);
        }
    }

    /**
     * Needed before any path that calls setMessageListBottomMargin runs: the picker or greeting
     * runnables, the layout listener and the dismiss listener.
     */
    public void setLiveRoomPresenter(ARoomPresenter presenter) {
        this.liveRoomPresenter = presenter;
    }

    /**
     * Builds and wires every view in init right away, so the widget fields are ready once the
     * constructor returns.
     */
    public InputTextMsgDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    private void init() {
        // Read once here and captured as final for the fans-group panel created later on demand.
        final String roomType = RoomController.getInstance().getRoomManager().getRoomType();

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.dialog_input_panel);

        uiHandler = new Handler();

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        screen_height = OtherUtils.getScreenHeight(mContext);
        status_height = ScreenUtil.getStatusBarHeight(mContext);

        input_type = (CheckBox) findViewById(R.id.input_type_button);

        button_send = (TextView) findViewById(R.id.buttonSendMessage);
        // Disabled until checkSendButtonEnable finds non-blank text.
        button_send.setEnabled(false);
        messageEditText = (EditText) findViewById(R.id.editTextMessage);
        fly_screen_check = (CheckBox) findViewById(R.id.checkbox_fly_screen);
        fly_screen_type_check = (CheckBox) findViewById(R.id.fly_screen_type);
        rg_fly_screen_type = (RadioGroup) findViewById(R.id.rg_fly_screen_type);
        rb_room_fly = (RadioButton) findViewById(R.id.rb_room_fly);
        rb_global_fly = findViewById(R.id.rb_global_fly);
        rb_global_horn = (RadioButton) findViewById(R.id.rb_global_horn);
        trumpetLayout = findViewById(R.id.trumpet_layout);
        mTvBarrage = findViewById(R.id.tv_barrage);
        mTvBarrageOn = findViewById(R.id.tv_barrage_on);
        mIvBarrageClose = findViewById(R.id.iv_barrage_close);
        mLlBarrageView = findViewById(R.id.ll_barrage_view);
        mLlInputView = findViewById(R.id.ll_input_view);
        trumpetListView = findViewById(R.id.trumpet_list_view);
        trumpetListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mTrumpetAdapter = new TrumpetAdapter();
        trumpetListView.setAdapter(mTrumpetAdapter);
        // A preset trumpet line is sent right away as type 2 through the speaker API, and the
        // dialog is dismissed. The edit box text and sunCount are not involved.
        mTrumpetAdapter.setOnClickItemListener(new TrumpetAdapter.OnClickItemListener() {
            @Override
            public void onClickItemListener(String content) {
                sendBullet(2, content);
                dismiss();

            }
        });
        // Closing the barrage row returns to TEXT mode and shows the normal input row again.
        mIvBarrageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(InputMode.TEXT);
                mLlInputView.setVisibility(View.VISIBLE);
                mLlBarrageView.setVisibility(View.GONE);
            }
        });
        // Builds the horn price hint. The whole string gets one color, and the first occurrence of
        // the price's decimal digits gets a second color; for a price of 50 that is the two
        // characters starting where "50" first appears. The barrage row then replaces the input
        // row, and the mode changes to TRUMPET.
        mTvBarrageOn.setOnClickListener((v) -> {
            String desc = String.format(mContext.getResources().getString(R.string.room_input_global_horn_hint), speaker_price);
            SpannableString spannableString = new SpannableString(desc);
            spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = desc.indexOf(String.valueOf(speaker_price));
            int end = start + String.valueOf(speaker_price).length();
            spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvBarrage.setText(spannableString);
            mLlInputView.setVisibility(View.GONE);
            mLlBarrageView.setVisibility(View.VISIBLE);
            updateView(InputMode.TRUMPET);
        });
        // When selected, sets the room fly hint: the first five characters get one color and the
        // rest, which holds the formatted price, gets another. Text already over MAX_COUNT_FLY is
        // cleared; for example, a sunCount of 31 clears it, and the watcher then resets sunCount
        // to 0.
        rb_room_fly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String desc = String.format(mContext.getResources().getString(R.string.room_input_fly_hint), bullet_price);
                    SpannableString spannableString = new SpannableString(desc);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(spannableString);
                    if(sunCount > MAX_COUNT_FLY){
                        messageEditText.setText("");
                    }
                }
            }
        });
        // Same as the room fly radio, but with the global fly template and broadcast_bullet_price,
        // and a color split after seven characters.
        rb_global_fly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String desc = String.format(mContext.getResources().getString(R.string.room_input_global_fly_hint), broadcast_bullet_price);
                    SpannableString spannableString = new SpannableString(desc);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(spannableString);
                    if(sunCount > MAX_COUNT_FLY){
                        messageEditText.setText("");
                    }
                }
            }
        });
        // Sets the horn hint with a split after six characters; unlike the fly radios it never
        // clears the text.
        rb_global_horn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String desc = String.format(mContext.getResources().getString(R.string.room_input_global_horn_hint), speaker_price);
                    SpannableString spannableString = new SpannableString(desc);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(spannableString);
                }
            }
        });
        // Checking selects the horn radio, which fires that radio's listener, then sets the same
        // horn hint again and clears text over the limit. Unchecking hides the fly type group and
        // restores the default hint.
        fly_screen_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_global_horn.setChecked(true);
                    String desc = String.format(mContext.getResources().getString(R.string.room_input_global_horn_hint), speaker_price);
                    SpannableString spannableString = new SpannableString(desc);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(spannableString);
                    if(sunCount > MAX_COUNT_FLY){
                        messageEditText.setText("");
                    }
                } else {
                    rg_fly_screen_type.setVisibility(View.GONE);
                    messageEditText.setHint(mContext.getResources().getString(R.string.liao_ta));
                }
            }
        });
        // Only swaps the hint between the global fly and room fly templates; it does not change
        // the radio selection that onSendListener uses to pick the send type.
        fly_screen_type_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String desc = String.format(mContext.getResources().getString(R.string.room_input_global_fly_hint), broadcast_bullet_price);
                    SpannableString spannableString = new SpannableString(desc);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(spannableString);
                } else {
                    String desc = String.format(mContext.getResources().getString(R.string.room_input_fly_hint), bullet_price);
                    SpannableString spannableString = new SpannableString(desc);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D81), 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.setHint(spannableString);
                }
            }
        });
        emoticonPickerView = (EmoticonPickerView) findViewById(R.id.emoticon_picker_view);

        // Toggles between emoticon and text mode; any mode other than EMOTICON goes to EMOTICON.
        input_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
            }
        });

        // Records whether the picker was open at send time so the next layout pass knows the
        // height change came from the panel, then hides the picker and sends.
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                if (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideEmojiLayout();
                onSendListener(mContext);
            }
        });

        // updateView returns early when the mode is already TEXT. The explicit cancel-and-hide of
        // the picker therefore also covers a picker that was opened without a mode change.
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(InputMode.TEXT);
                isShowEmoji = false;
                uiHandler.removeCallbacks(showEmojiRunnable);
                emoticonPickerView.setVisibility(View.GONE);
                input_type.setChecked(false);
            }
        });

        // Treats every editor action as send and returns true, so the IME does not handle the
        // action further.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideInputMethod();
                onSendListener(mContext);
                return true;
            }
        });

        // For each edit, Android calls beforeTextChanged, then onTextChanged, then
        // afterTextChanged. The three methods share start, count, the selection fields and
        // sunCount across those calls.
        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputTextMsgDialog.this.start = start;
                InputTextMsgDialog.this.count = count;
                selectionStart = messageEditText.getSelectionStart();
                selectionEnd = messageEditText.getSelectionEnd();
                if (before != 0) {
                    // isTrimmingOverflow is set when afterTextChanged deletes overflow itself. That
                    // s.delete re-enters this watcher, and the flag stops the delete from lowering
                    // sunCount again. It is cleared after one pass.
                    if (!isTrimmingOverflow) {//防止delete选中的文本时也进入该判断
                        if (before == 1) {//delete
                            if (sunCount == 0) {
                                sunCount = 0;
                            } else {
                                sunCount--;
                            }
                        } else {//粘贴的情况
                            if (sunCount == 0) {
                                sunCount = 0;
                            } else {
                                sunCount = sunCount - 2;
                            }
                        }
                    }
                }
                // Cleared on every call, so the flag shields only the single nested pass caused by
                // the watcher's own delete.
                isTrimmingOverflow = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int max_count = 0;
                if(fly_screen_check.isChecked() && rb_global_horn.isChecked()){
                    max_count = MAX_COUNT_HORN;
                }else{
                    max_count = MAX_COUNT_FLY;
                }
                if (messageEditText.getText().length() >= max_count) {
                    return;
                }
                sunCount = messageEditText.getText().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSendButtonEnable(messageEditText);

                // An empty field resets the counter and all saved positions, so the next insert
                // starts from zero.
                if (s.toString().isEmpty()) {
                    sunCount = 0;
                    count = 0;
                    start = 0;
                    selectionStart = 0;
                    selectionEnd = 0;
                    return;
                }

                int max_count = 0;
                if(fly_screen_check.isChecked() && rb_global_horn.isChecked()){
                    max_count = MAX_COUNT_HORN;
                }else{
                    max_count = MAX_COUNT_FLY;
                }
                // Examines only the characters just inserted. If they match the emoticon pattern,
                // the range goes to MoonUtil.replaceEmoticons and counts as 2 no matter how many
                // characters it has.
                CharSequence text = s.subSequence(start, start + count);
                Pattern pattern = EmojiManager.getPattern();
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {//判断输入的是表情
                    MoonUtil.replaceEmoticons(mContext, s, start, count);
                    if (sunCount + 2 <= max_count) {//如果最大输入文字个数大于原来已输入的个数+新输入的个数 则输入为总个数
                        sunCount = sunCount + 2;
                    } else {//否则输入为原来可输入的个数
                        isTrimmingOverflow = true;//防止删除的时候进入输入的判断
                        // The emoticon would go over the limit, so the cursor moves back by the
                        // inserted length and the inserted characters are deleted; sunCount keeps
                        // its old value.
                        messageEditText.setSelection(selectionEnd - count);
                        s.delete(selectionStart - count, selectionEnd);
                    }
                } else {//输入的不是表情
                    // Plain text over the limit is cut by the overflow, count + sunCount -
                    // max_count. Example: sunCount 29, three characters pasted, limit 30, so the
                    // overflow is 2. The last two pasted characters are deleted and sunCount
                    // becomes 30.
                    if (sunCount + count <= max_count) {
                        sunCount = sunCount + count;
                    } else {
                        isTrimmingOverflow = true;//防止删除的时候进入输入的判断
                        messageEditText.setSelection(selectionEnd - (count + sunCount - max_count));
                        s.delete(selectionStart - (count + sunCount - max_count), selectionEnd);
                        // Assigned after the delete returns, so the nested watcher pass triggered
                        // by the delete still sees the old value.
                        sunCount = max_count;
                    }
                }


                int selEndIndex = messageEditText.getSelectionEnd();
                String str = s.toString();
                // The watcher removes itself while trimming and restoring the cursor, so these
                // deletes and setSelection do not re-enter it; it is added back at the end.
                messageEditText.removeTextChangedListener(this);

                // 超出字符上限时从光标处向前截断
                while (StringUtil.counterChars(str) > 5000 && selEndIndex > 0) {
                    s.delete(selEndIndex - 1, selEndIndex);
                    str = s.toString();
                    selEndIndex--;
                }

                //设置新的光标所在位置
                messageEditText.setSelection(selEndIndex);
                messageEditText.addTextChangedListener(this);
            }

        });

        // Called on each layout change of the input view. diff is the screen height minus the
        // bottom of the visible window frame. Example: screen 2000 and visible bottom 1200 give
        // diff 800, read as keyboard up, which resets the message list margin to 0.
        final LinearLayout inputdlgView = (LinearLayout) findViewById(R.id.rl_inputdlg_view);
        inputdlgView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                InputTextMsgDialog.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                final int diff = screen_height - r.bottom;
                Log.e("heightDifference", "screen:" + screen_height + " bootom:" + r.bottom + " diff:" + diff);

                // 根据键盘弹起与否调整界面
                if (diff > 0) {
                    if (diff != status_height) {
                        setMessageListBottomMargin(0);
                    }
                } else if (diff <= 0) {
                    // A change from keyboard up to keyboard down, with no panel send recorded,
                    // means the user closed the keyboard; in TEXT mode that dismisses the dialog.
                    if (!isShowEmoji && mLastDiff > 0) {
                        // 键盘收起时，文字模式下关闭自身
                        if (inputMode == InputMode.TEXT) {
                            dismiss();
                        }
                    } else {
                        // After a send from the emoticon or greeting panel, a later pass with no
                        // keyboard dismisses the dialog when still in one of those modes.
                        if (isShowEmoji && (inputMode == InputMode.EMOTICON || inputMode == InputMode.GREETING)) {
                            // 弹起表情键盘之后，再点击其他区域时，需要隐藏表情键盘
                            dismiss();
                        }
                    }
                }
                // Saved on every pass so the next pass can see the change from keyboard up to
                // keyboard down.
                mLastDiff = diff;
            }
        });

        // On any dismiss the message list margin goes back to 0, undoing the lift from the
        // emoticon or greeting runnables.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMessageListBottomMargin(0);
            }

        });

        // Returns false for every key, including Enter, so all keys go on to the default handling.
        messageEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Do nothing
                        return false;
                    default:
                        break;
                }
                return false;
            }
        });

        // The null check lets a layout without this view work; when present it switches to TEXT
        // mode.
        View view = findViewById(R.id.iv_text);

        if(null != view){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateView(InputMode.TEXT);
                }
            });
        }

        // 设置粉丝团入口
        inputTextMsgDialogOfFansGroup = null;

        fansGroupEmpty = findViewById(R.id.fansGroupEmpty);
        fansGroupLevel = (ImageView) findViewById(R.id.fansGroupLevel);
        fansGroupName = (TextView) findViewById(R.id.fansGroupName);
        // On the first tap the panel is inflated from the ViewStub with container.activity and the
        // room type, and given the room id. It is told to re-read the cached club pick when that
        // pick changes. Later taps toggle the panel between shown and hidden.
        findViewById(R.id.fansGroupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputTextMsgDialogOfFansGroup == null) {
                    View view = ((ViewStub) findViewById(R.id.fansGroupViewStub)).inflate();
                    inputTextMsgDialogOfFansGroup = new InputTextMsgDialogOfFansGroup(view, container.activity, roomType);
                    inputTextMsgDialogOfFansGroup.setUid(RoomController.getInstance().getRoomManager().getRoomId());
                    inputTextMsgDialogOfFansGroup.setOnFansClubGetPickChangeListener(() -> getFansClubGetPick());
                }
                if (inputTextMsgDialogOfFansGroup.isShow()) {
                    inputTextMsgDialogOfFansGroup.hide();
                } else {
                    inputTextMsgDialogOfFansGroup.show();
                }
            }
        });

        // Draws the fans-club badge from the cached preference at construction; show refreshes it
        // from the server later.
        getFansClubGetPick();

        greetingInfoTagFlow = (TagFlowLayout) findViewById(R.id.greetingInfoTagFlow);
        // Sends the tapped phrase as a quick message. As with the send button, isShowEmoji is set
        // if the greeting panel was visible, and the panel and picker are hidden. It returns
        // false.
        greetingInfoTagFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String content = greeting_list.get(position);
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(content);
                return false;
            }
        });

        greetingInfoLayout = (ConstraintLayout) findViewById(R.id.greetingInfoLayout);
        findViewById(R.id.greetingInfoMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full greeting tag list in GREETING mode.
                updateView(InputMode.GREETING);
            }
        });

        // Each of the three common-phrase buttons sends its own text the same way a tapped
        // greeting tag does.
        greetingInfoCommon1 = (TextView) findViewById(R.id.greetingInfoCommon1);
        greetingInfoCommon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = (String) ((TextView) v).getText();
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(content);
            }
        });

        greetingInfoCommon2 = (TextView) findViewById(R.id.greetingInfoCommon2);
        greetingInfoCommon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = (String) ((TextView) v).getText();
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(content);
            }
        });

        greetingInfoCommon3 = (TextView) findViewById(R.id.greetingInfoCommon3);
        greetingInfoCommon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = (String) ((TextView) v).getText();
                hideInputMethod();
                if (greetingInfoTagFlow != null && greetingInfoTagFlow.getVisibility() == View.VISIBLE) {
                    isShowEmoji = true;
                }
                hideGreetingInfoTagFlow();
                hideEmojiLayout();
                doSend2(content);
            }
        });
    }

    /**
     * Returns early if any badge view has not been found yet. Otherwise it reads the cached club
     * pick JSON and parses it with fastjson. An empty cache or a pick of "0" shows the empty
     * placeholder; any other pick shows the level image and club name. club_level needs to be a
     * decimal integer string for Integer.valueOf.
     */
    public void getFansClubGetPick() {
        if (fansGroupEmpty == null) {
            return;
        }

        if (fansGroupLevel == null) {
            return;
        }

        if (fansGroupName == null) {
            return;
        }

        String club_pick = PreferenceManager.getInstance().getFansClubPick();
        if (TextUtils.isEmpty(club_pick)) {
            fansGroupEmpty.setVisibility(View.VISIBLE);
            fansGroupLevel.setVisibility(View.GONE);
            fansGroupName.setVisibility(View.GONE);
        } else {
            FansClubPick fansClubPick = JSON.parseObject(club_pick, FansClubPick.class);
            if (TextUtils.equals("0", fansClubPick.getPick())) {
                fansGroupEmpty.setVisibility(View.VISIBLE);
                fansGroupLevel.setVisibility(View.GONE);
                fansGroupName.setVisibility(View.GONE);
            } else {
                fansGroupEmpty.setVisibility(View.GONE);
                fansGroupLevel.setVisibility(View.VISIBLE);
                fansGroupName.setVisibility(View.VISIBLE);
                fansGroupLevel.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(fansClubPick.getClub_level())));
                fansGroupName.setText(fansClubPick.getClub_name());
            }
        }
    }

    /**
     * After closing the window, this also hides the fans-group panel and resets mLastDiff. The
     * next show then does not start from a keyboard-up state left over from this session.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (inputTextMsgDialogOfFansGroup != null) {
            if (inputTextMsgDialogOfFansGroup.isShow()) {
                inputTextMsgDialogOfFansGroup.hide();
            }
        }

        mLastDiff = 0;
    }

    /**
     * Calls super.show first so the window exists. It then starts the server fetch, asks for TEXT
     * mode, shows the input row and fills the greeting area. updateView(TEXT) does nothing if the
     * mode is still TEXT from the last session.
     */
    @Override
    public void show() {
        super.show();

        getFansClubGetPickFromServer();
        updateView(InputMode.TEXT);
        mLlInputView.setVisibility(View.VISIBLE);
        mLlBarrageView.setVisibility(View.GONE);
        setGreetingInfo();
    }

    /**
     * A state of "1" shows the greeting area and fills the three common buttons in order from
     * greeting_common, hiding the unused ones. Example: a list of size 2 shows the first two
     * buttons and leaves the third GONE. The tag flow gets a new adapter over greeting_list; any
     * other state hides the whole area.
     */
    private void setGreetingInfo() {
        RoomStateInfo.GreetingInfo greetingInfo = getRoomStateInfo().getGreeting_info();
        if(TextUtils.equals("1", greetingInfo.getState())) {
            greetingInfoLayout.setVisibility(View.VISIBLE);
            List<String> greeting_common = greetingInfo.getGreeting_common();
            greetingInfoCommon1.setVisibility(View.GONE);
            greetingInfoCommon2.setVisibility(View.GONE);
            greetingInfoCommon3.setVisibility(View.GONE);

            if (greeting_common.size() >= 3) {
                greetingInfoCommon1.setText(greeting_common.get(0));
                greetingInfoCommon1.setVisibility(View.VISIBLE);
                greetingInfoCommon2.setText(greeting_common.get(1));
                greetingInfoCommon2.setVisibility(View.VISIBLE);
                greetingInfoCommon3.setText(greeting_common.get(2));
                greetingInfoCommon3.setVisibility(View.VISIBLE);
            } else if(greeting_common.size() >= 2) {
                greetingInfoCommon1.setText(greeting_common.get(0));
                greetingInfoCommon1.setVisibility(View.VISIBLE);
                greetingInfoCommon2.setText(greeting_common.get(1));
                greetingInfoCommon2.setVisibility(View.VISIBLE);
            } else if (greeting_common.size() >= 1) {
                greetingInfoCommon1.setText(greeting_common.get(0));
                greetingInfoCommon1.setVisibility(View.VISIBLE);
            }

            greeting_list = greetingInfo.getGreeting_list();
            greetingInfoTagFlow.setAdapter(new GreetingInfoTagAdapter(greeting_list));
        } else {
            greetingInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the club_pick and fast_speaker fields of the user info, with a 5000 ms timeout, 3
     * retries and a backoff multiplier of 1. On success it stores the pick in preferences, redraws
     * the badge from that cache and replaces the trumpet list with fast_speaker.
     */
    private void getFansClubGetPickFromServer() {
        String url = ApiUtils.getApiUserInfo("club_pick|fast_speaker");
        JsonObjectRequest get = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(container.activity, response)) {
                        return;
                    }
                    User user = JSON.parseObject(response.toString(), User.class);
                    PreferenceManager.getInstance().setFansClubPick(user.getClub_pick());
                    getFansClubGetPick();
                    mTrumpetAdapter.refresh(user.getFast_speaker());
                },
                error -> MySingleton.showVolleyError(container.activity, error));
        get.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(get);
    }

    public void init(String userId, String user_name, String newContent) {
        emoticonPickerView.setVisibility(View.GONE);
        greetingInfoTagFlow.setVisibility(View.GONE);
        trumpetLayout.setVisibility(View.GONE);
        input_type.setChecked(false);
        fly_screen_check.setChecked(false);
        messageEditText.setVisibility(View.VISIBLE);
        mLlInputView.setVisibility(View.VISIBLE);
        mLlBarrageView.setVisibility(View.GONE);
        isShowEmoji = false;
        this.userId = userId;
        if (!userId.isEmpty() && user_name != null) {
            messageEditText.setText("");
            String text = "@" + user_name + " ";
            messageEditText.setText(text);
            messageEditText.setSelection(text.length());
        }
    }

    /**
     * Stores the three prices used by the hint listeners; a hint already shown keeps the old price
     * until it is rebuilt.
     */
    public void setBulletPrice(int bullet_price, int broadcast_bullet_price, int speaker_price) {
        this.bullet_price = bullet_price;
        this.broadcast_bullet_price = broadcast_bullet_price;
        this.speaker_price = speaker_price;
    }

    public void setContainer(TContainer container) {
        this.container = container;
    }

    /**
     * @param type 0 房间飞屏，1 全局飞屏，2 全局广播
     */
    public void showFlyScreenButton(int type) {
        fly_screen_check.setChecked(true);
        switch (type){
            case 0:
                rb_room_fly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_fly));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            case 1:
                rb_global_fly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_fly));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            case 2:
                rb_global_horn.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_horn));
                messageEditText.setHintTextColor(mContext.getResources().getColor(R.color.me_edit_select_from_bg));
                break;
            default:
                break;
        }
    }

    /**
     * The button is enabled only when the text is not empty after StringUtil.removeBlanks.
     */
    private void checkSendButtonEnable(EditText editText) {
        String str = editText.getText().toString();
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(str))) {
            button_send.setEnabled(true);
        } else {
            button_send.setEnabled(false);
        }
    }


    /**
     * Stickers are ignored; only emoji keys are handled.
     */
    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
    }

    /**
     * The key "/DEL" dispatches a single DEL key-down event to the field. Any other key replaces
     * the current selection, with a negative selection clamped to 0, and the text watcher then
     * counts the insert.
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (end < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    /**
     * Type 2 posts roomid and content to the speaker API. Any other type posts id, content and a
     * type of "room" for 0 or "broadcast" otherwise; for example, 1 becomes "broadcast". A
     * response with status ok (any case) and has_coins updates the cached user's coin balance.
     * With 0 retries a failed request is not sent again.
     */
    private void sendBullet(int type, final String content) {
        Map<String, String> parameters = new HashMap<>();
        String url;
        if (type == 2) {
            parameters.put("roomid", String.valueOf(getRoomId()));
            parameters.put("content", content);
            url = ApiUtils.getApiRoomSendSpeaker();
        } else {
            parameters.put("id", String.valueOf(getRoomId()));
            parameters.put("content", content);
            parameters.put("type", type == 0 ? "room" : "broadcast");
            url = ApiUtils.getApiRoomSendBullet();
        }

        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                        return;
                    }

                    if (response.getString("status").equalsIgnoreCase("ok") && response.has("has_coins")) {
                        long has_coins = response.getLong("has_coins");
                        UserHelper.getInstance().getUser().setCoins(has_coins);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        }
                , parameters);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 发送文本消息
     */
    private void onSendListener(Context context) {
        String content = messageEditText.getText().toString();
        if (content == null || content.trim().isEmpty()) {
            return;
        }

        // 点飞屏
        if (fly_screen_check.isChecked()) {
            int type = 0;
            if(rb_global_horn.isChecked()){
                type = 2;
                if(sunCount > MAX_COUNT_HORN){
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.room_horn_words_limit));
                    return;
                }
            }else{
                if(sunCount > MAX_COUNT_FLY){
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.room_fly_words_limit));
                    return;
                }
            }
            if(rb_room_fly.isChecked()){
                type = 0;
            }else{
                if(rb_global_fly.isChecked()){
                    type = 1;
                }else{
                    if(rb_global_horn.isChecked()){
                        type = 2;
                    }
                }
            }
            sendBullet(type, content);
        } else {
            doSend(content);
        }

        // The field is cleared as soon as the request is queued, before any reply; doSend puts the
        // text back only if the server reports an error.
        restoreText(true);
    }

    /**
     * Builds the query string with the room id and the URI-encoded content. Example: "hi there" in
     * room 123 becomes "&id=123&content=hi%20there", plus to_uid when a mention target is set. A
     * reply with status "err" puts the text back with the cursor at the end, before the error code
     * is shown.
     */
    private void doSend(String content) {

        String content2 = "&id=" + getRoomId() + "&content=" + Uri.encode(content);

        if (userId != null && !userId.isEmpty()) {
            content2 += "&to_uid=" + Uri.encode(userId);
            // Cleared right after use so the mention applies to this message only.
            userId = "";
        }

        String url = ApiUtils.getApiRoomSend(content2);
        JsonObjectRequest get = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (response.optString("status", "").equals("err")) {
                            messageEditText.setText(content);
                            messageEditText.setSelection(content.length());
                        }
                        MySingleton.showErrorCode(mContext, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(mContext, error));
        // 5000 ms timeout and no retries, so a message is not sent twice on a slow reply.
        get.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(get);
    }

    /**
     * Same request as doSend but tagged created_from=quick. On error there is no text to put back,
     * because the content came from a greeting button rather than the edit box.
     */
    private void doSend2(String content) {

        String content2 = "&id=" + getRoomId() + "&content=" + Uri.encode(content);

        if (userId != null && !userId.isEmpty()) {
            content2 += "&to_uid=" + Uri.encode(userId);
            userId = "";
        }

        String url = ApiUtils.getApiRoomSend(content2 + "&created_from=quick");
        JsonObjectRequest get = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        MySingleton.showErrorCode(mContext, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(mContext, error));
        get.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(get);
    }

    /**
     * 发送消息后恢复文本内容，并清掉emoji等表情
     *
     * @param textClear
     */
    private void restoreText(boolean textClear) {
        if (textClear) {
            messageEditText.setText("");
        }
        checkSendButtonEnable(messageEditText);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean f = super.dispatchTouchEvent(ev);
        if (!f) {
            container.activity.dispatchTouchEvent(ev);
            // 点击空白部分关闭自身
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
        }
        return f;
    }

    /**
     * Converts the room manager's current room id to a Long for the request parameters.
     */
    private Long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * Passes the margin on to the presenter's widgets helper, so liveRoomPresenter must already be
     * set.
     */
    private void setMessageListBottomMargin(int bottom) {
        liveRoomPresenter.getWidgetsHelper().setMessageListBottomMargin(bottom);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Shows each greeting string as a TextView inflated from layout_greeting_tag. The tag flow is
     * passed as the parent only for layout parameters and is not attached, since the TagFlowLayout
     * adds the view itself.
     */
    class GreetingInfoTagAdapter extends TagAdapter {

        GreetingInfoTagAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            // 动态加载子View
            String text = (String) getItem(position);
            TextView tagView = (TextView) LayoutInflater.from(InputTextMsgDialog.this.getContext()).inflate(
                    R.layout.layout_greeting_tag, greetingInfoTagFlow, false);
            tagView.setText(text);
            return tagView;
        }
    }
}
