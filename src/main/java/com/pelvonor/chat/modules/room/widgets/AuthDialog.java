/*
 * Full-screen identity verification form: ID card number and name, plus an optional phone number
 * with SMS code. show(boolean) or show(boolean, String, String) decides whether the phone rows are
 * visible and records that in isShowPhoneCode. Both then focus the name field with the keyboard.
 * Pressing OK opens an agreement confirmation dialog, and only its yes button calls commit. commit
 * validates the fields and posts them; on success it updates stored gender preferences, refreshes
 * user info, dismisses and notifies the AuthSuccessListener. getCode requests an SMS and starts a
 * 60-second countdown driven by countDownHandler, whose what = 200 messages are removed on
 * dismiss.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.dialog.LoginXieyiDialog;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.SimpleTextChangedListener;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class AuthDialog extends AppCompatDialog {

    private Context context;
    private EditText cardNumberEdit, nameEdit, phoneNUmberEdit, codeEdit;
    private View line3, line4, phoneNumberTitleView, codeTitleView;
    private TextView mTitle, mHint;
    private TextView getCodeButton;
    /**
     * Set by show(); controls whether commit checks the phone and code and whether it sends them.
     */
    private boolean isShowPhoneCode = true;
    /**
     * Seconds left before another SMS can be requested; 0 means no countdown is running.
     */
    private int countDown = 0;
    private InputMethodManager imm;
    /**
     * Each what = 200 message is one tick. It decrements countDown; at 0 it restores the label and
     * re-enables the button only if the trimmed phone has 11 characters. Otherwise it shows e.g.
     * "59s" and schedules the next tick 1000 ms later. Starting from 60, it takes 60 ticks to
     * reach 0.
     */
    private Handler countDownHandler = new Handler(message -> {
        countDown--;
        if (countDown == 0) {
            getCodeButton.setText(R.string.get_code);
            getCodeButton.setEnabled(phoneNUmberEdit.getText().toString().trim().length() == 11);
        } else {
            getCodeButton.setText(countDown + "s");
            message.getTarget().sendEmptyMessageDelayed(200, 1000);
        }
        return true;
    });

    private AuthSuccessListener mListener;

    public AuthDialog(Context context) {
        super(context, 0);
        this.context = context;
        // Used by show() to force the soft keyboard open on the name field.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.dialog_auth);
        setWindowAttributes();
        setCancelable(false);
        initView();
        // Removing pending ticks stops the countdown chain once the dialog closes.
        setOnDismissListener(dialog -> countDownHandler.removeMessages(200));
    }

    private void initView() {
        cardNumberEdit = findViewById(R.id.cardNumber);
        nameEdit = findViewById(R.id.name);
        phoneNUmberEdit = findViewById(R.id.phoneNumber);
        codeEdit = findViewById(R.id.code);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        mHint = findViewById(R.id.hint);
        mTitle = findViewById(R.id.title);
        phoneNumberTitleView = findViewById(R.id.phoneNUmberTitle);
        codeTitleView = findViewById(R.id.codeTitle);
        getCodeButton = findViewById(R.id.getCode);
        getCodeButton.setOnClickListener(v -> getCode());
        phoneNUmberEdit.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code button is usable only for an 11-character phone entry with no countdown
                // running.
                getCodeButton.setEnabled(s.length() == 11 && countDown == 0);
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(v -> {
            dismiss();
        });
        // OK never submits directly; commit runs only after the user confirms the agreement
        // dialog.
        findViewById(R.id.okButton).setOnClickListener(v -> {
            checkAgreement();
        });

        TextView userAgreement = findViewById(R.id.userAgreement);
        userAgreement.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        String userAgreementText = userAgreement.getResources().getString(R.string.auth_user_agreement);
        SpannableString spannableText = new SpannableString(userAgreementText);
        // The first span opens the user agreement page and the second the privacy agreement page,
        // both in MyWebView with the same title.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserAgreement()).show(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFFFF4D81);
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserPrivacyAgreement()).show(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFFFF4D81);
                ds.setUnderlineText(true);
            }
        };
        // Offsets 12–20 and 21–29 (end exclusive) index into the auth_user_agreement string. If
        // that text is shorter than 29 characters, setSpan throws IndexOutOfBoundsException. Any
        // change to the wording needs these offsets moved with it.
        spannableText.setSpan(clickableSpan1, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(clickableSpan2, 21, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文本可以进行点击操作，下面这行代码是必须要加的，不然是无效的
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set after both spans are attached so the TextView receives the clickable
        // version.
        userAgreement.setText(spannableText);
    }

    /**
     * Both dimensions are MATCH_PARENT, and ADJUST_RESIZE shrinks the layout when the keyboard
     * opens so the lower fields stay reachable.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void checkAgreement(){
        // Cancelling this confirmation does nothing, so the form stays open with its input intact.
        LoginXieyiDialog loginXieyiDialog = new LoginXieyiDialog(getContext(), R.style.CommonDialogStyle);
        loginXieyiDialog.setClickListener(new LoginXieyiDialog.LoginXieyiDialogClickListener() {
            @Override
            public void onYesClick() {
                commit();
            }

            @Override
            public void onCancelClick() {

            }
        });
        loginXieyiDialog.show();
        loginXieyiDialog.setTitle("请确认已阅读并同意")
                .setCancelText("取消")
                .setYesText("已阅读并同意");
    }

    /**
     * Checks run in order: ID card via IdcardValidator, a non-empty trimmed name, then, when the
     * phone rows are shown, an 11-character phone and a 6-character code. The first failure shows
     * a toast and stops.
     */
    private void commit() {
        // The raw text is validated here, but it is only trimmed later when it is encoded into the
        // request.
        String id = cardNumberEdit.getText().toString();
        boolean isValidatedAllIdcard = IdcardValidator.isValidatedAllIdcard(id);
        if (!isValidatedAllIdcard) {
            ToastUtils.getInstance().showToast(getContext(), "请输入正确的身份证号码");
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            ToastUtils.getInstance().showToast(getContext(), "请输入姓名");
            return;
        }
        if (isShowPhoneCode) {
            String number = phoneNUmberEdit.getText().toString().trim();
            if (number.length() != 11) {
                ToastUtils.getInstance().showToast(getContext(), "请输入正确的手机号码");
                return;
            }
            String code = codeEdit.getText().toString().trim();
            if (code.length() != 6) {
                ToastUtils.getInstance().showToast(getContext(), "验证码错误");
                return;
            }
        }

        // Card id and name go through Uri.encode; phone and code are appended as typed (trimmed)
        // without encoding.
        String params = "&card_id=" + Uri.encode(id.trim()) + "&card_name=" + Uri.encode(name);
        if (isShowPhoneCode) {
            String number = phoneNUmberEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            params += "&phone=" + number + "&code=" + code;
        }
        String url = ApiUtils.getApiAuthPreCreate(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    // Gender is only written when it is 1 or 2 and differs from the stored value.
                    // For example, stored 1 with response 2 stores 2 and resets three
                    // PreferenceManager2 flags; a response of 0 or 1 changes nothing.
                    if (response.has("gender")) {
                        int gender = response.optInt("gender", 0);
                        if ((gender == 1 || gender == 2)
                                && gender != PreferenceManager.getInstance().getUserGender()) {
                            PreferenceManager.getInstance().setUserGender(gender);
                            PreferenceManager2.getInstance().setFirstPayClose(false);
                            PreferenceManager2.getInstance().setAvchatMask(false);
                            PreferenceManager2.getInstance().setAvchatMaskTips(true);
                        }
                    }
                    // Success order: refresh user info, toast, dismiss, notify the listener, then
                    // record event "180".
                    UserHelper.getInstance().refreshUserInfo();
                    ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.auth_success));
                    dismiss();
                    if (mListener != null) {
                        mListener.authSuccess();
                    }
                    BuriedPointHelper.doBuriedPoint("180");
                },
                error -> MySingleton.showVolleyError(getContext(), error));
        // 5000 ms timeout with 3 retries at a constant timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        // Event "170" is recorded as soon as the request is queued, before any response arrives.
        BuriedPointHelper.doBuriedPoint("170");
    }

    private void getCode() {
        String phone = phoneNUmberEdit.getText().toString().trim();
        // The time is in seconds. The key is OtherUtils.md5_code over the fixed prefix, the phone
        // and this same time value, both of which are also sent in the URL.
        long time = System.currentTimeMillis() / 1000;
        String url = ApiUtils.getApiUserSms("&type=auth&phone=" + phone +
                "&time=" + time + "&key=" + OtherUtils.md5_code("SMS_SIGN_SALT" + phone + time));
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(getContext().getString(R.string.verification_code_has_been_sent));
                    // The countdown starts only after the server accepts the request. Removing
                    // existing ticks first keeps a single tick chain running, and the button is
                    // disabled until the countdown ends.
                    countDown = 60;
                    countDownHandler.removeMessages(200);
                    countDownHandler.sendEmptyMessageDelayed(200, 1000);
                    getCodeButton.setEnabled(false);
                },
                error -> MySingleton.showVolleyError(getContext(), error));
        // No retries, so a slow response does not trigger a second SMS request.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Shows or hides the seven phone and code views together. Showing them also resets the code
     * button label.
     */
    public void show(boolean showPhoneCode) {
        isShowPhoneCode = showPhoneCode;
        if (!isShowPhoneCode) {
            phoneNumberTitleView.setVisibility(View.GONE);
            phoneNUmberEdit.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            codeTitleView.setVisibility(View.GONE);
            codeEdit.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        } else {
            phoneNumberTitleView.setVisibility(View.VISIBLE);
            phoneNUmberEdit.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            codeTitleView.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.get_code);
        }
        // The window is shown before the focus task is posted. After 300 ms the name field takes
        // focus and the keyboard is forced open.
        super.show();
        cardNumberEdit.postDelayed(() -> {
            nameEdit.requestFocus();
            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        }, 300);
    }

    /**
     * Same as show(boolean); title and hint are replaced only when non-empty, otherwise the
     * previous text stays.
     */
    public void show(boolean showPhoneCode, String title, String hint) {
        isShowPhoneCode = showPhoneCode;
        if (!isShowPhoneCode) {
            phoneNumberTitleView.setVisibility(View.GONE);
            phoneNUmberEdit.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            codeTitleView.setVisibility(View.GONE);
            codeEdit.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        } else {
            phoneNumberTitleView.setVisibility(View.VISIBLE);
            phoneNUmberEdit.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            codeTitleView.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.get_code);
        }
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            mHint.setText(hint);
        }
        super.show();
        cardNumberEdit.postDelayed(() -> {
            nameEdit.requestFocus();
            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        }, 300);
    }

    /**
     * Called once a submission succeeds, after the dialog has been dismissed.
     */
    public interface AuthSuccessListener {
        void authSuccess();
    }

    /**
     * Passing null clears the listener, and success then notifies nobody.
     */
    public void setAuthSuccessListener(AuthSuccessListener listener) {
        mListener = listener;
    }
}
