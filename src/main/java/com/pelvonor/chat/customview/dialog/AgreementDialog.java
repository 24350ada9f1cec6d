/*
 * Shows a consent dialog that the back key cannot close. Its body is built from fixed HTML
 * fragments, converted to styled text and overlaid with clickable spans, and each span opens one
 * agreement's web address through an ACTION_VIEW intent. onCreate inflates the layout, wires the
 * two buttons, installs LinkMovementMethod and sets the text built by getContent. Confirming
 * dismisses the dialog and then notifies the listener registered through setDialogClickListener.
 * Declining dismisses it and calls the application's exit.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class AgreementDialog extends Dialog implements View.OnClickListener {


    /**
     * getContent joins these fragments in a fixed order. Several carry markup (<br>, &nbsp) that
     * Html.fromHtml turns into breaks and spaces, so span offsets are measured on the converted
     * text, not on these raw strings.
     */
    private static final String CONTENT_1 = "欢迎您使用" + "花灯聊天交友APP!";
    private static final String CONTENT_2 = "<br><br>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 花灯聊天交友非常重视与保障您的个人信息，我们希望通过";
    /**
     * The title constants double as search keys and as span lengths. Editing their wording moves
     * or resizes the links that getContent places on them.
     */
    private static final String CONTENT_3 = "《花灯用户服务协议》";
    private static final String CONTENT_4 = "《用户隐私政策》";
    private static final String CONTENT_5 = "《sdk技术说明文档》";
    private static final String CONTENT_6 = "《花灯权限申请与使用情况说明》";
    private static final String CONTENT_7 = "《个人信息收集清单》";
    private static final String CONTENT_8 = "《服务合作协议》";
    private static final String CONTENT_9 = "帮助您了解我们如何收集、使用您的相关信息。请您使用前充分阅读并理解。";
    private static final String CONTENT_10 = "<br><br>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 如您已充分阅读上述文件并点击“同意并继续”按钮，代表您已同意上述协议及一下约定。";
    private static final String CONTENT_11 = "<br><br>1.在您使用本产品过程中，在经您明示授权的前提下，为了您使用直播功能、上传发布内容，我们会申请您的存储权限、摄像头权限、相册权限、麦克风权限。" +
            "为了您能便捷登录及内容分享，我们将申请您的剪贴板权限。为了您能够获得更好的匹配，在您发布的内容中显示位置，我们将申请您的地理位置权限。" +
            "为了保障软件和服务的正常运行，我们可能会申请系统设备权限收集信息、日志信息，用于信息推送和安全风控，申请存储权限，用于下载及缓存相关文件。详细信息请参考";
    private static final String CONTENT_12 = "<br><br>2.在您同意上述文件后，我们将在适当场景进行集成SDK初始化工作，我们的SDK合作方将会收集您的个人信息并提供相关的服务功能，详细信息请查看";

    private static final String CONTENT_13 = "<br><br>3.为确保您设备操作环境的安全以及提供服务所必需，防止恶意程序和反作弊，我们会申请获取您设备上已安装或正在运行的必要的软件列表信息";

    /**
     * May stay null; onClick checks before calling it.
     */
    private AgreementDialogClickListener mListener;
    private TextView mTvContent;

    public void setDialogClickListener(AgreementDialogClickListener aListener) {
        this.mListener = aListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_dialog);
        // With cancelling disabled, only the two buttons can close the dialog.
        setCancelable(false);
        mTvContent = (TextView)findViewById(R.id.tv_content);
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Without a LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive taps.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setText(getContent());
        // A fully transparent highlight keeps a tapped link from leaving a coloured background
        // behind.
        mTvContent.setHighlightColor(Color.parseColor("#00000000"));
        // Stretches the window to the full width and fits its height to the content, replacing the
        // theme's default size.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Builds the rendered body and attaches eight link spans. Six cover the run of titles in the
     * first paragraph, and two cover the titles repeated after "请参考" and "请查看".
     */
    private SpannableString getContent() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CONTENT_1)
                .append(CONTENT_2)
                .append(CONTENT_3)
                .append(CONTENT_4)
                .append(CONTENT_5)
                .append(CONTENT_6)
                .append(CONTENT_7)
                .append(CONTENT_8)
                .append(CONTENT_9)
                .append(CONTENT_10)
                .append(CONTENT_11)
                .append(CONTENT_6)
                .append(CONTENT_12)
                .append(CONTENT_5)
                .append(CONTENT_13);


        // Both values come from converting the same HTML string. Offsets found in the plain text
        // therefore index the same characters in the spannable.
        String text = String.valueOf(Html.fromHtml(stringBuilder.toString()));
        SpannableString spannableString = new SpannableString(Html.fromHtml(stringBuilder.toString()));

        // The document titles of the first paragraph follow each other directly
        MyClickSpan myClickSpan1 = new MyClickSpan() {

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

        };
        // Only the first title is located by search. If it starts at offset s, this span covers
        // [s, s+10), since CONTENT_3 has 10 characters.
        int start1 = text.indexOf(CONTENT_3);
        int end1 = start1 + CONTENT_3.length();
        spannableString.setSpan(myClickSpan1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyClickSpan myClickSpan2 = new MyClickSpan() {

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserPrivacyAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

        };
        // Each later span begins where the previous one ended. CONTENT_4 (8 characters) therefore
        // covers [s+10, s+18). This works only while CONTENT_3 to CONTENT_8 are appended with
        // nothing between them.
        int start2 = end1;
        int end2 = start2 + CONTENT_4.length();
        spannableString.setSpan(myClickSpan2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyClickSpan myClickSpan3 = new MyClickSpan() {

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserSdkAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

        };
        int start3 = end2;
        int end3 = start3 + CONTENT_5.length();
        spannableString.setSpan(myClickSpan3, start3, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyClickSpan myClickSpan4 = new MyClickSpan() {

            @Override
            public void onClick(View widget) {
                // Opens the same address as the span placed after "请参考".
                Uri uri = Uri.parse(ApiUtils.getApiUserJurisdictionAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

        };
        int start4 = end3;
        int end4 = start4 + CONTENT_6.length();
        spannableString.setSpan(myClickSpan4, start4, end4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        MyClickSpan myClickSpan5 = new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserGatherAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        };
        int start5 = end4;
        int end5 = start5 + CONTENT_7.length();
        spannableString.setSpan(myClickSpan5, start5, end5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        MyClickSpan myClickSpan6 = new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiServiceCooperationAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        };
        int start6 = end5;
        int end6 = start6 + CONTENT_8.length();
        spannableString.setSpan(myClickSpan6, start6, end6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        MyClickSpan myClickSpan7 = new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserJurisdictionAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        };
        // CONTENT_6 appears twice in the text. Anchoring on the phrase that precedes it here
        // targets the second occurrence instead of the one covered by the fourth span.
        int index7 = text.indexOf("请参考");
        int start7 = index7 + ("请参考".length());
        int end7 = start7 + CONTENT_6.length();
        spannableString.setSpan(myClickSpan7, start7, end7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        MyClickSpan myClickSpan8 = new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserSdkAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        };
        // Likewise targets the second CONTENT_5, which directly follows this phrase at the end of
        // item 2.
        int index8 = text.indexOf("请查看");
        int start8 = index8 + ("请查看".length());
        int end8 = start8 + CONTENT_5.length();
        spannableString.setSpan(myClickSpan8, start8, end8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public AgreementDialog(Context context) {
        super(context);
    }

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AgreementDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // The view ids come from the two buttons wired in onCreate.
        switch (v.getId()) {
            case R.id.yes:
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                dismiss();
                if (mListener != null) {
                    mListener.onAgreeYesClick();
                }
                break;
            case R.id.cancel:
                dismiss();
                // Declining never reaches mListener. The only outcome is the application's exit
                // call.
                MyApplication.getInstance().exit();
                break;
        }
    }

    /**
     * Shared styling for the agreement links. Each use is an anonymous subclass that overrides
     * onClick.
     */
    class MyClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint paint) {
            // This override does not call the superclass, so the default link colour and underline
            // are replaced by this fixed blue with no underline.
            paint.setColor(Color.parseColor("#336FBC"));
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * Receives the confirm tap. Declining has no callback.
     */
    public interface AgreementDialogClickListener {
        void onAgreeYesClick();
    }
}
